package com.norsavan.impl;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.bean.SaleReportInfoBean;
import com.norsavan.bean.SaleReportReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.OgndiscountschemedishesDao;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Practice;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.Collections;
import java.util.Comparator;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.BillReportPayment;
import com.norsavan.bean.BillReportReq;
import com.norsavan.common.Utils;
import com.norsavan.model.Billpay;
import com.norsavan.bean.BillInfoDishesReportBean;
import com.norsavan.bean.BillInfoReportBean;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Reportcategory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.model.Language;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import java.util.UUID;
import java.util.Objects;
import com.norsavan.bean.BusinessIncomeBean;
import com.norsavan.bean.BusinessIncomeBean1;
import com.norsavan.bean.BusinessIncomeBean2;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.model.Configure;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Periodschemetime;
import com.norsavan.bean.BillQueryBean;
import java.math.BigDecimal;
import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.MobilePaymentBill;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.PrintPreOrCheckout;
import com.norsavan.bean.PrintReportQueryinfo;
import com.norsavan.bean.PrintReportReq;
import com.norsavan.bean.Printerinfoforsearch;
import com.norsavan.common.I18nThreadLocal;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.PrinterDishesdetail;
import java.io.IOException;

/**
 * Spring singleton service, so every request shares the injected DAOs and the invokstatus flag;
 * none of the report methods keeps other per-call data in fields.
 */
@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Set while buildBillReportB is generating. A second caller that sees it gets the "Generating"
	 * message instead of running alongside. It is cleared on the normal path and in every catch
	 * block.
	 */
	private volatile boolean invokstatus = false;

	private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Data access objects injected by type; most report queries below receive a HashMap of named
	 * filter values (such as blids, shifts, sysdate, startdate, enddate) assembled inside the
	 * calling method.
	 */
	@Autowired
	private BillDao billDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private DishesDao dishesDao;
	@Autowired
	private PracticeDao practiceDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private BillbackdetailedDao billbackdetailedDao;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Autowired
	private PaymentDao paymentDao;
	@Autowired
	private BilldetailedtmpDao billdetailedtmpDao;
	@Autowired
	private OgndiscountschemedishesDao ogndiscountschemedishesDao;
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private BillfreedetailedDao billfreedetailedDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private DaycarryoverDao daycarryoverDao;
	/**
	 * Injected by bean name, so a bean registered under exactly "billPriceServiceImpl" must exist;
	 * getBillByToday uses it to find the valid menus for the current period.
	 */
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Autowired
	private OgnperiodschemeDao ognperiodschemeDao;
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
	/**
	 * Injected by bean name "printServiceImpl"; used to translate printer alias names, to turn
	 * sale rows into printable dish data and to build POS dish data for today's bills.
	 */
	@Resource(name = "printServiceImpl")
	private PrintService printService;
	@Autowired
	private BrandparametersetDao brandparametersetDao;
	@Autowired
	private DiscountschemeDao discountschemeDao;
	@Autowired
	private BillgrantlogDao billgrantlogDao;
	@Autowired
	private MarketingprogramDao marketingprogramDao;
	@Autowired
	private MembergradeDao membergradeDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private ReportcategoryDao reportcategoryDao;
	@Autowired
	private BillshiftDao billshiftDao;
	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private LanguageDao languageDao;
	/**
	 * getDate is called with 1 in the sales, build and today-bill paths and with 3 in the return,
	 * bill-list and income paths; the returned string is used as the sysdate or date filter and,
	 * in buildBillReportB, compared textually with the requested start and end dates.
	 */
	@Autowired
	private CarryOverDateService carryOverDateService;

	/**
	 * Lists each top-level order line of one dish on one day for one blid, with per-line price,
	 * total, free and discount amounts. The day arrives as yyyy-MM-dd text; if it fails to parse,
	 * only the stack trace is printed and the query runs without a sendtime entry in the parameter
	 * map.
	 */
	@Override
	public Map<String, Object> getSaleReportInfo(int dishesid, String time, int blid) {
		// Two formatters: this one formats the line's send time with hours and seconds for output,
		// while sFormat parses the day-only input.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SaleReportInfoBean> resultList = new ArrayList<SaleReportInfoBean>();

		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

		List<Billdetailed> billdetaileds = new ArrayList<Billdetailed>();
		Map<String, Object> getBillMap = new HashMap<String, Object>();
		getBillMap.put("dishesid", dishesid);
		getBillMap.put("blid", blid);
		try {
			getBillMap.put("sendtime", sFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns every detail row of the dish, including package component rows, so the package
		// price add-up below can find components in the same list.
		billdetaileds = billdetailedDao.getByDishesId(getBillMap);
		for (Billdetailed billdetailed : billdetaileds) {
			// Component rows of a package (non-zero packageitemid) are not reported on their own;
			// their add-on amounts are folded into the parent line's price further down.
			if (billdetailed.getPackageitemid() != 0) {
				continue;
			}
			SaleReportInfoBean saleReportBean = new SaleReportInfoBean();
			Bill bill = new Bill();
			Dishes dishes = new Dishes();
			Practice practice = new Practice();
			Dictionary dictionary = new Dictionary();
			// Four separate lookups per line; the practice is optional, so its name is only copied
			// when the lookup finds one, while the bill, dish and dictionary results are
			// dereferenced directly.
			bill = billDao.get(billdetailed.getBillid());
			dishes = dishesDao.get(billdetailed.getDishesid());
			practice = practiceDao.get(billdetailed.getPracticeid());
			dictionary = dictionaryDao.get(billdetailed.getDnid());
			saleReportBean.setBillid(bill.getBillid());
			saleReportBean.setTableid(bill.getTableid());
			saleReportBean.setDishesname(dishes.getDishesname());
			if (practice != null) {
				saleReportBean.setPracticename(practice.getPracticename());
			}
			saleReportBean.setPracticeamount(billdetailed.getPracticeamount());
			saleReportBean.setCount(billdetailed.getCount());
			saleReportBean.setDnname(dictionary.getDnname());
			saleReportBean.setPrice(billdetailed.getPrice());
			// For a package parent, each row in the same result whose packageitemid equals this
			// line's id adds its rpjiajiaamount and weightprice to the price. Example: parent
			// price 30 with two components of add-on 2 and weight price 0 gives 34.
			if (billdetailed.getPackageflag() == 1) {
				for (Billdetailed billdetailed2 : billdetaileds) {
					if (Objects.equals(billdetailed2.getPackageitemid(), billdetailed.getBilldetailedid())) {
						saleReportBean.setPrice(ComputeUtil.add(ComputeUtil.add(saleReportBean.getPrice(), billdetailed2.getRpjiajiaamount()),
								billdetailed2.getWeightprice()));
					}
				}
			}
			saleReportBean.setIsnoweighing(billdetailed.getIsnoweighing());
			saleReportBean.setCzcount(billdetailed.getCzcount());
			// Weighed dishes (isnoweighing 1) are totalled on czcount instead of count. Example:
			// price 34 and czcount 1.5 give 51, whereas an ordinary dish with count 2 gives 68.
			if (billdetailed.getIsnoweighing() == 1) {
				saleReportBean.setTotalprice(ComputeUtil.mul(saleReportBean.getPrice(), billdetailed.getCzcount()));
			} else {
				saleReportBean.setTotalprice(ComputeUtil.mul(saleReportBean.getPrice(), billdetailed.getCount()));
			}
			// The free amount uses the row's own price, not the package-adjusted price above; the
			// packageitemid test here always holds because component rows were skipped earlier.
			if (billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0) {
				saleReportBean.setFreeprice(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getCount()));
			} else {
				saleReportBean.setFreeprice(0);
			}
			if (billdetailed.getFreeflag() != 1 && billdetailed.getPackageitemid() == 0) {
				// discount is a percentage where 100 means no reduction, so the reduced amount is
				// price × count × (100 − discount) / 100. Example: price 20, count 2, discount 80
				// gives 40 × 0.2 = 8. Plain double arithmetic is used here, unlike the ComputeUtil
				// calls above.
				saleReportBean.setDiscountprice(
						billdetailed.getPrice() * billdetailed.getCount() * ((100.0 - billdetailed.getDiscount()) / 100.0));
			} else {
				saleReportBean.setDiscountprice(0);
			}
			// Positive counts are orders and fill sendtime; zero or negative counts are treated as
			// returns and fill backtime with the same timestamp.
			if (billdetailed.getCount() > 0) {
				saleReportBean.setSendtime(sdf.format(billdetailed.getSendtime()));
			} else {
				saleReportBean.setBacktime(sdf.format(billdetailed.getSendtime()));
			}
			resultList.add(saleReportBean);
		}
		// Same response shape as every success path in the class: code "0" and a msg map whose
		// only key is the message key and whose value (the message arguments) is null.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		resultMap.put("list", resultList);
		return resultMap;
	}

	/**
	 * Thin wrapper that places the rows from getSaleReportList into the standard success map; an
	 * empty list is still reported as success.
	 */
	@Override
	public Map<String, Object> getSaleReport(SaleReportReq saleReportReq) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SaleReportBean> resultList = getSaleReportList(saleReportReq);
		resultMap.put("list", resultList);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}

	/**
	 * Produces the dish sales summary rows. It selects bills, then their aggregated detail rows,
	 * then replaces per-member package lines with member rows, and finally normalises counts,
	 * prices, averages and names. dishesReportPrint calls it too, so any change here alters both
	 * the screen report and the printed one.
	 */
	private List<SaleReportBean> getSaleReportList(SaleReportReq saleReportReq) {
		List<SaleReportBean> resultList = new ArrayList<SaleReportBean>();
		// The business date used as sysdate for report types 1 and 2.
		String sysdate = carryOverDateService.getDate(1);
		Map<String, Object> getDishMap = new HashMap<String, Object>();
		getDishMap.put("rcids", saleReportReq.getRcids());
		getDishMap.put("dishesid", saleReportReq.getDishesid());
		getDishMap.put("dishesno", saleReportReq.getDishesno());
		getDishMap.put("mnemonic", saleReportReq.getMnemonic());
		getDishMap.put("isrecommend", saleReportReq.getIsrecommend());
		// Employee numbers are resolved to ids; epid filters bills by the paying user (type 1
		// only) and epidKey filters detail lines through the "epid" key. Both stay 0 when the
		// number is null or empty.
		int epid = 0;
		int epidKey = 0;
		if (saleReportReq.getEpno() != null && !saleReportReq.getEpno().equals("")) {
			epid = userinfoDao.getByEpno(saleReportReq.getEpno()).getEpid();
		}
		if (saleReportReq.getEpnoKey() != null && !saleReportReq.getEpnoKey().equals("")) {
			epidKey = userinfoDao.getByEpno(saleReportReq.getEpnoKey()).getEpid();
		}
		List<Bill> bills = new ArrayList<Bill>();
		List<Billlist> billlists = new ArrayList<Billlist>();
		Map<String, Object> getBillMap = new HashMap<String, Object>();
		getBillMap.put("businesstype", saleReportReq.getBusinesstype());
		// When querymode is absent, 2 is sent to the query.
		getBillMap.put("querymode", saleReportReq.getQuerymode() == null ? 2 : saleReportReq.getQuerymode());
		// billtype 0 reads the Billlist table and ignores type; any other billtype, including
		// null, reads the Bill table through the type switch. getBlids and getShifts must be
		// non-null; an empty list is sent as null so the query has no such filter.
		if (saleReportReq.getBilltype() != null && saleReportReq.getBilltype() == 0) {
			getBillMap.put("blids", saleReportReq.getBlids().size() == 0 ? null : saleReportReq.getBlids());
			billlists = billlistDao.getForReport(getBillMap);
		} else {
			// type 1 = shift and paying user on the business date, 2 = business date with optional
			// shifts, 3 = start/end range. Any other type leaves bills empty, and the check below
			// then returns an empty list.
			switch (saleReportReq.getType()) {
			case 1:
				getBillMap.put("payuser", epid);
				getBillMap.put("sysdate", sysdate);
				getBillMap.put("shifts", saleReportReq.getShifts().size() == 0 ? null : saleReportReq.getShifts());
				getBillMap.put("blids", saleReportReq.getBlids().size() == 0 ? null : saleReportReq.getBlids());
				bills = billDao.getByShiftPaydate(getBillMap);
				break;
			case 2:
				getBillMap.put("sysdate", sysdate);
				getBillMap.put("blids", saleReportReq.getBlids().size() == 0 ? null : saleReportReq.getBlids());
				getBillMap.put("shifts", saleReportReq.getShifts().size() == 0 ? null : saleReportReq.getShifts());
				bills = billDao.getByPaydate(getBillMap);
				break;
			case 3:
				getBillMap.put("startdate", saleReportReq.getStarttime());
				getBillMap.put("enddate", saleReportReq.getEndtime());
				getBillMap.put("blids", saleReportReq.getBlids().size() == 0 ? null : saleReportReq.getBlids());
				getBillMap.put("shifts", saleReportReq.getShifts().size() == 0 ? null : saleReportReq.getShifts());
				bills = billDao.getByBetweenPaydate(getBillMap);
				break;
			}
		}
		// Without bills there are no detail rows to aggregate, so the empty list is returned
		// before any detail query runs.
		if (saleReportReq.getBilltype() != null && saleReportReq.getBilltype() == 0) {
			if (billlists == null || billlists.size() == 0) {
				return resultList;
			}
		} else {
			if (bills == null || bills.size() == 0) {
				return resultList;
			}
		}
		// committype selects which lines the detail query aggregates, and also which member rows
		// are merged in below.
		getDishMap.put("type", saleReportReq.getCommittype());
		getDishMap.put("cdids", saleReportReq.getCdids());
		getDishMap.put("ispractice", saleReportReq.getIspractice());
		getDishMap.put("epid", epidKey);
		getDishMap.put("ispackageflag", saleReportReq.getIspackageflag());
		// Bill ids are collected from whichever source was used, for the member-row lookup after
		// the detail query.
		List<String> billids = new ArrayList<String>();
		if (saleReportReq.getBilltype() != null && saleReportReq.getBilltype() == 0) {
			getDishMap.put("list", billlists);
			billlists.stream().forEach(i -> {
				billids.add(i.getBillid());
			});
			resultList = billdetailedlistDao.getForSaleReport(getDishMap);
		} else {
			getDishMap.put("list", bills);
			bills.stream().forEach(i -> {
				billids.add(i.getBillid());
			});
			// Billlist bills use the billdetailedlist table and Bill bills use billdetailed; both
			// return SaleReportBean rows.
			resultList = billdetailedDao.getForSaleReport(getDishMap);
		}
		List<SaleReportBean> saleReportBeans1 = null;
		List<SaleReportBean> saleReportBeans2 = null;
		if (resultList != null && resultList.size() != 0) {
			for (SaleReportBean saleReportBean : resultList) {
				// Names are translated per row by table name and id, with the stored name passed
				// as the fallback text.
				saleReportBean.setDishesname(languageDicService.baseDataTranslate("dishes", saleReportBean.getDishesid(), saleReportBean.getDishesname()));
				saleReportBean.setPracticename(languageDicService.baseDataTranslate("practice", saleReportBean.getPracticeid(), saleReportBean.getPracticename()));
				saleReportBean.setDnname(languageDicService.baseDataTranslate("dictionary", saleReportBean.getDnid(), saleReportBean.getDnname()));
				saleReportBean.setRcname(languageDicService.baseDataTranslate("reportcategory", saleReportBean.getRcid(), saleReportBean.getRcname()));
				saleReportBean.setFatherrcname(languageDicService.baseDataTranslate("reportcategory", saleReportBean.getFatherrcid(), saleReportBean.getFatherrcname()));
			}
			// Rows with mealmark 1 are not reported directly; they are only templates for the
			// member rows built below, so the returned list starts from the other rows.
			saleReportBeans1 = resultList.stream().filter(i -> i.getMealmark() != 1).collect(Collectors.toList());
			saleReportBeans2 = resultList.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
			if (saleReportBeans1 == null) {
				saleReportBeans1 = new ArrayList<SaleReportBean>();
			}
			if (saleReportBeans2 == null) {
				saleReportBeans2 = new ArrayList<SaleReportBean>();
			}
		} else {
			saleReportBeans1 = new ArrayList<SaleReportBean>();
			saleReportBeans2 = new ArrayList<SaleReportBean>();
		}
		// Member rows of all selected bills are fetched at once; each map carries mealmarkid,
		// isback, freeflag, membertype, membername, membernum and pricea as values whose text is
		// parsed.
		List<Map<String, Object>> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBillids(billids);
		if (billdetailedMemberList != null && billdetailedMemberList.size() > 0 && saleReportBeans2 != null && saleReportBeans2.size() > 0) {
			for (SaleReportBean saleReportBean : saleReportBeans2) {
				List<Map<String, Object>> billdetailedMemberList1 = new ArrayList<Map<String, Object>>();
				// 点菜数量
				if (saleReportReq.getCommittype() == 1) {
					billdetailedMemberList1 = billdetailedMemberList.stream()
							.filter(i -> Integer.parseInt(i.get("mealmarkid").toString()) == saleReportBean.getDishesid()
									&& Integer.parseInt(i.get("isback").toString()) == 0)
							.collect(Collectors.toList());
				}
				// 退菜数量
				if (saleReportReq.getCommittype() == 2) {
					billdetailedMemberList1 = billdetailedMemberList.stream()
							.filter(i -> Integer.parseInt(i.get("mealmarkid").toString()) == saleReportBean.getDishesid()
									&& Integer.parseInt(i.get("isback").toString()) == 1)
							.collect(Collectors.toList());
				}
				// 赠菜数量
				if (saleReportReq.getCommittype() == 3) {
					billdetailedMemberList1 = billdetailedMemberList
							.stream().filter(i -> Integer.parseInt(i.get("mealmarkid").toString()) == saleReportBean.getDishesid()
									&& Integer.parseInt(i.get("isback").toString()) == 0 && Integer.parseInt(i.get("freeflag").toString()) == 1)
							.collect(Collectors.toList());
				}
				if (billdetailedMemberList1 != null) {
					for (Map<String, Object> billdetailedMember : billdetailedMemberList1) {
						SaleReportBean saleReportBean1 = new SaleReportBean();
						// Spring's BeanUtils.copyProperties copies readable properties from the
						// template into the new row; any exception is swallowed, leaving whatever
						// was copied so far.
						BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
						try {
							BeanUtils.copyProperties(saleReportBean, saleReportBean1);
						} catch (Exception e) {

						}
						// The copy keeps the template's mealmark 1 but takes the member's type,
						// count and unit price, and its name is prefixed with the member name and
						// a hyphen.
						saleReportBean1.setMembertype(Integer.parseInt(billdetailedMember.get("membertype").toString()));
						saleReportBean1.setDishesname(billdetailedMember.get("membername") + "-" + saleReportBean1.getDishesname());
						saleReportBean1.setCount(Integer.parseInt(billdetailedMember.get("membernum").toString()));
						saleReportBean1.setPrice(Double.parseDouble(billdetailedMember.get("pricea").toString()));
						// Rows are merged when dishesid, the prefixed name, membertype and the
						// exact double price all match, adding counts; otherwise the row is
						// appended when the scan reaches the last index. Example: an existing
						// "A-Soup" row of count 2 at price 10 plus a new one of count 3 at price
						// 10 becomes count 5. The break after appending keeps the growing list
						// from extending the scan.
						if (saleReportBeans1.size() > 0) {
							for (int j = 0; j < saleReportBeans1.size(); j++) {
								if (Objects.equals(saleReportBeans1.get(j).getDishesid(), saleReportBean1.getDishesid())
										&& saleReportBeans1.get(j).getDishesname().equals(saleReportBean1.getDishesname())
										&& Objects.equals(saleReportBeans1.get(j).getMembertype(), saleReportBean1.getMembertype())
										&& saleReportBeans1.get(j).getPrice() == saleReportBean1.getPrice()) {
									saleReportBeans1.get(j).setCount(saleReportBeans1.get(j).getCount() + saleReportBean1.getCount());
									break;
								} else if ((saleReportBeans1.size() - 1) == j) {
									saleReportBeans1.add(saleReportBean1);
									break;
								}
							}
						} else {
							saleReportBeans1.add(saleReportBean1);
						}
					}
				}
			}
		}
		// Returns the possibly empty list itself, never null, because both branches above assign a
		// list.
		if (saleReportBeans1 == null || saleReportBeans1.size() == 0) {
			return saleReportBeans1;
		}
		for (SaleReportBean saleReportBean : saleReportBeans1) {
			// A weighed dish with a recorded weight reports the weight as its count and the
			// translated catty label as its unit.
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() != 0) {
				saleReportBean.setCount(saleReportBean.getCzcount());
				saleReportBean.setDnname(languageDicService.getMessageSourceName("Jin(Catty)", "斤"));
			}
			// Returns are stored with negative counts; the report shows magnitudes only.
			saleReportBean.setCount(Math.abs(saleReportBean.getCount()));
			// A weighed dish not yet weighed whose practicetype is 1 is priced at 0.
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() == 0 && saleReportBean.getPracticetype() == 1) {
				saleReportBean.setPrice(0);
			}
			// Member rows (mealmark 1) hold a unit price, so it is multiplied by count to get an
			// amount; other rows take the query's price with its sign removed. Example: pricea 8
			// with 3 members gives 24.
			if (saleReportBean.getMealmark() == 1) {
				saleReportBean.setPrice(ComputeUtil.mul(saleReportBean.getCount(), saleReportBean.getPrice()));
			} else {
				saleReportBean.setPrice(Math.abs(saleReportBean.getPrice()));
			}
			// The average is price ÷ count rounded to two places through String.format, and 0 when
			// either is 0. Example: 45 over 4 gives 11.25.
			saleReportBean.setAvgprice(saleReportBean.getPrice() == 0 || saleReportBean.getCount() == 0 ? 0
					: Math.abs(Double.valueOf(String.format("%.2f", Double.valueOf(saleReportBean.getPrice()) / Double.valueOf(saleReportBean.getCount()))).doubleValue()));
			// When the report is not grouped by practice (ispractice null or 0), the practice name
			// is appended to the dish name in parentheses so lines with different practices stay
			// distinguishable.
			if ((saleReportReq.getIspractice() == null || saleReportReq.getIspractice() == 0) && saleReportBean.getPracticeid() != 0) {
				saleReportBean.setDishesname(saleReportBean.getDishesname() + "(" + saleReportBean.getPracticename() + ")");
			}
			// A weighed dish without a weight gets a not-weighed marker appended, after any
			// practice suffix.
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() == 0) {
				saleReportBean.setDishesname(saleReportBean.getDishesname().concat("(未称重)"));
			}
		}
		return saleReportBeans1;
	}

    /**
     * Lists returned or free dish lines (chosen by committype) for the selected bills, translates
     * names and reason texts, and for committype 2 adds free lines recorded per member. Rows are
     * then sorted by bill id and signs or weights adjusted for display.
     */
    @Override
    public Map<String, Object> getBackInfoReport(BackInfoReportReq backInfoReportReq) {
        // 定义返回结果集
        Map<String, Object> resultMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 存放去退菜信息
        List<BackInfoReportBean> resultList = new ArrayList<>();
        // 获取系统时间
        String sysdate = carryOverDateService.getDate(3);
        // 存放账单信息（正式印单）
        List<Bill> bills = new ArrayList<>();
        // 存放账单信息（假单）
        List<Billlist> billlists = new ArrayList<>();
        // 查询账单
        Map<String, Object> getBillMap = new HashMap<>();
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            // The Billlist query is called with an empty parameter map, so no date, shift or dish
            // filter is passed for that source.
            billlists = billlistDao.getForReport(getBillMap);
        } else {
            // @对应注解：1、班次；2、天；3、时间
            switch (backInfoReportReq.getType()) {
                case 1:
                    getBillMap.put("sysdate", sysdate);
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    bills = billDao.getByShiftPaydate(getBillMap);
                    break;
                case 2:
                    getBillMap.put("dishesid", backInfoReportReq.getDishesid());
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    getBillMap.put("sysdate", sysdate);
                    bills = billDao.getByPaydate(getBillMap);
                    break;
                case 3:
                    getBillMap.put("dishesid", backInfoReportReq.getDishesid());
                    getBillMap.put("startdate", backInfoReportReq.getStarttime());
                    getBillMap.put("enddate", backInfoReportReq.getEndtime());
                    getBillMap.put("shifts", backInfoReportReq.getShifts());
                    bills = billDao.getByBetweenPaydate(getBillMap);
                    break;
            }
        }
        // Both sources return the same empty success map when nothing matched, before any detail
        // query runs.
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            if (billlists == null || billlists.size() == 0) {
                resultMap.put("list", resultList);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                return resultMap;
            }
        } else {
            if (bills == null || bills.size() == 0) {
                resultMap.put("list", resultList);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Successfuloperation!", null);
                    }
                });
                return resultMap;
            }
        }
        // 查询去退菜
        Map<String, Object> getDishMap = new HashMap<>();
        getDishMap.put("dishesname", backInfoReportReq.getDishesname());
        getDishMap.put("dishesid", backInfoReportReq.getDishesid());
        getDishMap.put("mnemonic", backInfoReportReq.getMnemonic());
        getDishMap.put("type", backInfoReportReq.getCommittype());
        getDishMap.put("backremark", backInfoReportReq.getBackremark());
        getDishMap.put("epno", backInfoReportReq.getEpno());
        getDishMap.put("isweight", backInfoReportReq.getIsweight());
        // @对应注解：1、班次；2、天；3、时间
        getDishMap.put("searchtype", backInfoReportReq.getType());
        getDishMap.put("startdate", backInfoReportReq.getStarttime());
        getDishMap.put("enddate", backInfoReportReq.getEndtime());
        getDishMap.put("shifts", backInfoReportReq.getShifts());
        // @对应注解：0、假单；1：正式印单
        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
            getDishMap.put("list", billlists);
            resultList = billdetailedlistDao.getFreeoOrBackInfoReport(getDishMap);
        } else {
            getDishMap.put("list", bills);
            resultList = billdetailedDao.getFreeoOrBackInfoReport(getDishMap);
        }
        // 获取全部字典
        List<Dictionary> dictionaries = dictionaryDao.getAll();
        if (resultList != null && resultList.size() != 0) {
            for (BackInfoReportBean backInfoReportBean : resultList) {
                // 菜品
                backInfoReportBean.setDishesname(languageDicService.baseDataTranslate("dishes", backInfoReportBean.getDishesid(), backInfoReportBean.getDishesname()));
                // 二级分类
                backInfoReportBean.setDnname(languageDicService.baseDataTranslate("dictionary", backInfoReportBean.getDnid(), backInfoReportBean.getDnname()));
                // 口味
                backInfoReportBean.setPracticename(languageDicService.baseDataTranslate("practice", backInfoReportBean.getPracticeid(), backInfoReportBean.getPracticename()));
                // 快餐单显示快餐号，否则获取相应语言的桌台名称
                if (backInfoReportBean.getNotype() != 0) {
                    backInfoReportBean.setTableno(backInfoReportBean.getFastfoodno());
                    backInfoReportBean.setTablename(backInfoReportBean.getFastfoodno());
                } else {
                    backInfoReportBean.setTablename(languageDicService.baseDataTranslate("table", backInfoReportBean.getTableid(), backInfoReportBean.getTablename()));
                }
                // 免单或反结的原因
                if (backInfoReportBean.getFreeorbackflag() == 1 && dictionaries != null && dictionaries.size() > 0) {
                    // 反结原因
                    if (!StringUtils.isEmpty(backInfoReportBean.getBackremark())) {
                        List<Dictionary> dictionaries1 = dictionaries.stream().filter(d -> d.getDntype() == (backInfoReportBean.getCount() > 0 ? 6 : 7)).collect(Collectors.toList());
                        String[] reasonArray = backInfoReportBean.getBackremark().split(";");
                        String reason = "";
                        for (int i = 0; i < reasonArray.length; i++) {
                            if (!reasonArray[i].equals("")) {
                                int finalI = i;
                                dictionaries1 = dictionaries1 != null ? dictionaries1.stream().filter(d -> d.getDnname().equals(reasonArray[finalI])).collect(Collectors.toList()) : dictionaries1;
                                if (dictionaries1 != null && dictionaries1.size() > 0) {
                                    reason += languageDicService.baseDataTranslate("dictionary", dictionaries1.get(0).getDnid(), dictionaries1.get(0).getDnname());
                                } else {
                                    reason += reasonArray[i];
                                }
                            }
                        }
                        backInfoReportBean.setBackremark(reason);
                    }
                }
            }
            // 过滤掉套餐子菜
            resultList = resultList.stream().filter(i -> i.getMealmark() == 0).collect(Collectors.toList());
        } else {
            resultList = new ArrayList<>();
        }
        // 只有是免单的时候才会去查询成员的免单记录
        // @对应注解：2、免单
        if (backInfoReportReq.getCommittype() == 2) {
            // 存放账单id集合
            List<String> billidList = new ArrayList<>();
            // @对应注解：0、假单；1：正式印单
            if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
                if (billlists != null) {
                    for (Billlist billlist : billlists) {
                        billidList.add(billlist.getBillid());
                    }
                }
            } else {
                if (bills != null) {
                    for (Bill bill : bills) {
                        billidList.add(bill.getBillid());
                    }
                }
            }
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberGroupByBill(billidList);
            if (billdetailedMemberList != null && billdetailedMemberList.size() > 0) {
                // Only free, not returned and unpaid member rows become report lines.
                billdetailedMemberList = billdetailedMemberList.stream().filter(i -> i.getFreeflag() == 1 && i.getIsback() == 0 && i.getPayflag() == 0).collect(Collectors.toList());
                // 成员免单转化为BackInfoReportBean插入resultList
                if (billdetailedMemberList != null) {
                    for (BilldetailedMember billdetailedMember : billdetailedMemberList) {
                        BackInfoReportBean backInfoReportBean = new BackInfoReportBean();

                        // 翻译免单原因
                        List<Dictionary> dictionaries2 = dictionaries.stream().filter(d -> d.getDntype() == (billdetailedMember.getMembernum() > 0 ? 6 : 7)).collect(Collectors.toList());
                        String[] reasonArray = billdetailedMember.getGivereason().split(";");
                        String reason = "";
                        for (int i = 0; i < reasonArray.length; i++) {
                            if (!reasonArray[i].equals("")) {
                                int finalI = i;
                                dictionaries2 = dictionaries2 != null ? dictionaries2.stream().filter(d -> d.getDnname().equals(reasonArray[finalI])).collect(Collectors.toList()) : dictionaries2;
                                if (dictionaries2 != null && dictionaries2.size() > 0) {
                                    reason += languageDicService.baseDataTranslate("dictionary", dictionaries2.get(0).getDnid(), dictionaries2.get(0).getDnname());
                                } else {
                                    reason += reasonArray[i];
                                }
                            }
                        }
                        backInfoReportBean.setBackremark(reason);

                        // The bill number comes from a linear scan of the bill list; when no bill
                        // matches, billno stays unset.
                        backInfoReportBean.setBillid(billdetailedMember.getBillid());
                        // @对应注解：0、假单；1：正式印单
                        if (backInfoReportReq.getBilltype() != null && backInfoReportReq.getBilltype() == 0) {
                            for (Billlist billlist : billlists) {
                                if (Objects.equals(billlist.getBillid(), billdetailedMember.getBillid())) {
                                    backInfoReportBean.setBillno(billlist.getBillno());
                                    break;
                                }
                            }
                            //查询单品名称
                            Billdetailedlist billdetailedlist = billdetailedlistDao.get(billdetailedMember.getBilldetailedid());
                            backInfoReportBean.setDishesname(billdetailedMember.getMembername() + "-" + billdetailedlist.getDishesname());
                            backInfoReportBean.setDishesno(billdetailedlist.getDishesno());
                            backInfoReportBean.setDnid(billdetailedlist.getDnid());
                            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            backInfoReportBean.setDnname(dictionary != null ? dictionary.getDnname() : "");
                        } else {
                            for (Bill bill : bills) {
                                if (Objects.equals(bill.getBillid(), billdetailedMember.getBillid())) {
                                    backInfoReportBean.setBillno(bill.getBillno());
                                    break;
                                }
                            }
                            //查询单品名称
                            Billdetailed billdetailed = billdetailedDao.get(billdetailedMember.getBilldetailedid());
                            backInfoReportBean.setDishesname(billdetailedMember.getMembername() + "-" + billdetailed.getDishesname());
                            backInfoReportBean.setDishesno(billdetailed.getDishesno());
                            backInfoReportBean.setDnid(billdetailed.getDnid());
                            Dictionary dictionary = dictionaryDao.get(billdetailed.getDnid());
                            backInfoReportBean.setDnname(dictionary != null ? dictionary.getDnname() : "");
                        }
                        // Fixed values mark the row as a free, unweighed member line (mealmark 1)
                        // with no practice, so the display steps below treat it like any other
                        // free line.
                        backInfoReportBean.setCount(billdetailedMember.getMembernum());
                        backInfoReportBean.setCzcount(0.0);
                        backInfoReportBean.setDetailedid(billdetailedMember.getBilldetailedid());
                        backInfoReportBean.setEpid(billdetailedMember.getAcceptuser());
                        Userinfo userinfo = userinfoDao.get(billdetailedMember.getAcceptuser());
                        backInfoReportBean.setEpname(userinfo != null ? userinfo.getEpname() : "");
                        backInfoReportBean.setFreeorbackflag(1);
                        backInfoReportBean.setIsnoweighing(0);
                        backInfoReportBean.setMealmark(1);
                        backInfoReportBean.setPracticeamount(0.0);
                        backInfoReportBean.setPracticeid(0);
                        backInfoReportBean.setPracticename("");
                        backInfoReportBean.setPracticetype(0);
                        backInfoReportBean.setPrice(billdetailedMember.getPrice());
                        backInfoReportBean.setRemark(backInfoReportBean.getBackremark());
                        // The table must exist; its number and translated name are shown even for
                        // member lines.
                        Table table = tableDao.get(billdetailedMember.getTableid());
                        backInfoReportBean.setTableno(table.getTableno());
                        backInfoReportBean.setTablename(languageDicService.baseDataTranslate("table", table.getTableid(), table.getTablename()));
                        // Total is unit price × member count. Example: 12.5 × 2 = 25.
                        backInfoReportBean.setTotalprice(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()));
                        backInfoReportBean.setWaiterepid(billdetailedMember.getEpid());
                        Userinfo waiter = userinfoDao.get(billdetailedMember.getEpid());
                        backInfoReportBean.setWaiterepname(waiter != null ? waiter.getEpname() : "");
                        // ctime is parsed and re-formatted into all four time fields; a parse
                        // failure on the first leaves all four unset and only prints the stack
                        // trace.
                        try {
                            backInfoReportBean.setDetailstatustime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setBacktime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setOrdertime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                            backInfoReportBean.setPretime(sdf.format(sdf.parse(billdetailedMember.getCtime())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        resultList.add(backInfoReportBean);
                    }
                }
            }
        }
        if (resultList != null && resultList.size() != 0) {
            // Sorting by bill id keeps each bill's lines together; every row must have a non-null
            // billid.
            Collections.sort(resultList, new Comparator<BackInfoReportBean>() {
                public int compare(BackInfoReportBean o1, BackInfoReportBean o2) {
                    return o1.getBillid().compareTo(o2.getBillid());
                }
            });
            for (BackInfoReportBean backInfoReportBean : resultList) {
                // dishesnameall keeps the name before the unit suffix is appended.
                backInfoReportBean.setDishesnameall(backInfoReportBean.getDishesname());
                // 菜品名称后拼接单位或二级分类名称
                if (backInfoReportBean.getIsnoweighing() == 1) {
                    backInfoReportBean.setDishesname(backInfoReportBean.getDishesname() + "/" + languageDicService.getMessageSourceName("Jin(Catty)", "斤"));
                } else if (backInfoReportBean.getDnname() != null && !backInfoReportBean.getDnname().equals("")) {
                    backInfoReportBean.setDishesname(backInfoReportBean.getDishesname() + "/" + backInfoReportBean.getDnname());
                }
                //退菜数据显示负数
                if (backInfoReportReq.getCommittype() == 1) {
                    backInfoReportBean.setCount(0 - backInfoReportBean.getCount());
                    backInfoReportBean.setCzcount(0 - backInfoReportBean.getCzcount());
                    backInfoReportBean.setPrice(backInfoReportBean.getPrice());
                    backInfoReportBean.setTotalprice(0 - backInfoReportBean.getTotalprice());
                }
                // 上秤菜有称重数量时以称重数量为准
                if (backInfoReportBean.getIsnoweighing() == 1 && backInfoReportBean.getCzcount() != 0) {
                    backInfoReportBean.setCount(backInfoReportBean.getCzcount());
                }
                //如果是上秤菜，上秤还没重量的数据
                if (backInfoReportBean.getIsnoweighing() == 1 && backInfoReportBean.getCzcount() == 0 && backInfoReportBean.getPracticetype() == 1) {
                    backInfoReportBean.setTotalprice(0.0);
                    backInfoReportBean.setPrice(0.0);
                }
            }
            logger.info("--------查询结束------------当前时间--" + new Date());
            resultMap.put("list", resultList);
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            return resultMap;
        }
        // Reached only when no rows remain; same success shape with the empty list.
        resultMap.put("list", resultList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }



    /*** 获取账单列表
    *
    *     type			账单查询方式 0:按班次查询账单明细 1:按班次和收银员 2:按营业日 3:按起止时间
    *     committype		统计口径 0、1、2
    * */
    public Map<String, Object> getBillReport(Map<String, Object> reqMap) throws Exception {
        // The request map is converted into BillReportReq by Utils.mapToObject; any conversion
        // exception propagates to the caller.
        BillReportReq billReportReq = new BillReportReq();
        billReportReq = (BillReportReq) Utils.mapToObject(reqMap, billReportReq.getClass());
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<BillReportBean> resultList = new ArrayList<BillReportBean>();
        // The business date used for query types 1 and 2.
        String sysdate = carryOverDateService.getDate(3);
        List<Bill> bills = new ArrayList<Bill>();
        List<Billlist> billlists = new ArrayList<Billlist>();
        Map<String, Object> getBillMap = new HashMap<String, Object>();
        // One filter map serves every query type; invoiceheader is always sent as null, an empty
        // shift list is sent as null, and isbillreport marks the query as coming from this report.
        getBillMap.put("tableno", billReportReq.getTableno());
        getBillMap.put("billno", billReportReq.getBillno());
        getBillMap.put("memberno", billReportReq.getMemberno());
        getBillMap.put("pmids", billReportReq.getPmids());
        getBillMap.put("blids", billReportReq.getBlids());
        getBillMap.put("dnname", billReportReq.getDnname());
        getBillMap.put("practicename", billReportReq.getPracticename());
        getBillMap.put("businesstype", billReportReq.getBusinesstype());
        getBillMap.put("source", billReportReq.getSource());
        getBillMap.put("invoiceheader", null);
        getBillMap.put("shifts", billReportReq.getShifts() == null ? null : (billReportReq.getShifts().size() == 0 ? null : billReportReq.getShifts()));
        getBillMap.put("dishesid",billReportReq.getDishesid());
        getBillMap.put("dnid",billReportReq.getDnid());
        getBillMap.put("practiceid",billReportReq.getPracticeid());
        getBillMap.put("changnameflag",billReportReq.getChangnameflag());
        getBillMap.put("isbillreport" ,1);
        // Type 0 reads Billlist rows. Types 1 to 3 fetch Bill rows only when committype is 1, so
        // other committypes return the empty list below; type 1 also needs epno to resolve to a
        // user.
        switch (billReportReq.getType()) {
            case 0:
                getBillMap.put("dishesname", billReportReq.getDishesname());
                billlists = billlistDao.getByShiftPaydate(getBillMap);
                break;
            case 1:
                getBillMap.put("sysdate", sysdate);
                getBillMap.put("shift", billReportReq.getShift());
                if (billReportReq.getCommittype() == 1) {
                    getBillMap.put("payuser", userinfoDao.getByEpno(billReportReq.getEpno()).getEpid());
                    bills = billDao.getByShiftPaydate(getBillMap);
                }
                break;
            case 2:
                getBillMap.put("sysdate", sysdate);
                getBillMap.put("dishesname", billReportReq.getDishesname());
                if (billReportReq.getCommittype() == 1) {
                    bills = billDao.getByPaydate(getBillMap);
                }
                break;
            case 3:
                getBillMap.put("startdate", billReportReq.getStarttime());
                getBillMap.put("enddate", billReportReq.getEndtime());
                getBillMap.put("dishesname", billReportReq.getDishesname());
                if (billReportReq.getCommittype() == 1) {
                    bills = billDao.getByBetweenPaydate(getBillMap);
                }
                break;
        }

        // Emptiness is checked against the source that the type selects: bills for types 1 to 3,
        // billlists for type 0.
        if (billReportReq.getType() != 0 && (null == bills || bills.size() == 0)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            resultMap.put("list", resultList);
            return resultMap;
        } else if (billReportReq.getType() == 0 && (null == billlists || billlists.size() == 0)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            resultMap.put("list", resultList);
            return resultMap;
        }
        double totalcollection = 0;
        // Given the fetch rules above, bills can be non-empty only when committype is 1 and type
        // is 1 to 3, and billlists only when type is 0.
        if (billReportReq.getCommittype() == 1) {
            List<Integer> integers = new ArrayList<Integer>();
            // Payment method ids are fetched once for all bills and the same list is set on every
            // row.
            integers = billpayDao.getPmids(bills);
            for (Bill bill : bills) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setPacking(bill.getPacking());
                List<Billpay> billpays = new ArrayList<Billpay>();
                billpays = billpayDao.getByBillid(bill.getBillid());
                billReportBean.setPmlist(integers);
                billReportBean.setBillno(bill.getBillno());
                // Fast-food bills (notype not 0) show their fast-food number; table bills show
                // "tableno/translated name", or only tableno when the name is empty. The
                // translated name is written back onto the Bill object.
                if(bill.getNotype()!=0){
                    billReportBean.setTableno(bill.getFastfoodno());
                    billReportBean.setTablename(bill.getFastfoodno());
                }else {
                    bill.setTablename(languageDicService.baseDataTranslate("table", bill.getTableid(), bill.getTablename()));
                    if (StringUtils.isEmpty(bill.getTablename())) {
                        billReportBean.setTableno(bill.getTableno());
                    } else {
                        billReportBean.setTableno(bill.getTableno() + "/" + bill.getTablename());
                    }
                }
                // Price is consumption plus tea and service charges. Example: 100 + 5 + 10 = 115.
                billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
                billReportBean.setPricediff(bill.getPricediff());
                billReportBean.setFreeamount(bill.getFreeAmount());
                billReportBean.setDiscountamount(bill.getDiscountamount() + bill.getDandiscountamount());
                billReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
                billReportBean.setNoconsume(bill.getNoconsume() + bill.getVouchernoconsume());
                billReportBean.setConsume(bill.getReceivedprice());

                // excellent starts as the sum of the bill's reductions and then adds each
                // payment's part not covered by stored value. storedpay, freepay and storedsalepay
                // are divided by 100 before being compared with amount. Example: amount 50 with
                // storedpay 4000 adds 50 − 40 = 10.
                double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount() + bill.getPercentchangeamount()
                        + bill.getChangeamount() + bill.getPricediff()+bill.getSpecialoffer();
                List<BillReportPayment> billReportPayments = new ArrayList<BillReportPayment>();
				// totalcollection is reset for every bill and sums every payment amount, including
				// those skipped for display below.
				totalcollection = 0;
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					// pmtype 4 or pmid 1 only add when storedpay is non-zero, pmid 1003 adds its
					// freepay, and every other payment adds amount minus storedpay.
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
	                    if(billpay.getStoredpay()!=0){
                            price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                        }
                    } else if (billpay.getPmid() == 1003){
                        price += billpay.getFreepay() / 100.0;
                    }else {
                        price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                    }
	                // Zero-amount payments on a bill with non-zero total consumption are left off
	                // the payment list, after they have already been counted above.
	                if(bill.getTotalconsume()!=0&&billpay.getAmount() == 0){
	                	continue;
					}
					BillReportPayment billReportPayment = new BillReportPayment();
					billReportPayment.setPmid(billpay.getPmid());
					// The translated name is written back onto the Billpay object before being
					// copied.
					billpay.setPmname(languageDicService.baseDataTranslate("payment", billpay.getPmid(), billpay.getPmname()));
					// Payments with a non-zero buluflag get the translated "Manual" label in
					// parentheses.
					if (billpay.getBuluflag() == 0) {
						billReportPayment.setPmname(billpay.getPmname());
					} else {
						billReportPayment.setPmname(billpay.getPmname() + "(" +languageDicService.getMessageSourceName("Manual","手动")+")");
					}
					// Displayed amount: pmtype 4 or pmid 1 show amount when storedpay is 0,
					// otherwise storedpay ÷ 100; pmid 1003 shows storedsalepay ÷ 100; everything
					// else shows storedpay ÷ 100.
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
						if (billpay.getStoredpay() == 0) {
							billReportPayment.setPrice(billpay.getAmount());
						} else {
							billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
						}
					} else if (billpay.getPmid() == 1003){
						billReportPayment.setPrice(billpay.getStoredsalepay() / 100.0);
					} else {
						billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
					}
					billReportPayment.setPaymode(billpay.getPaymode());
					// contains relies on BillReportPayment.equals; when it reports a match, every
					// existing entry with the same pmid has this amount added, otherwise the
					// payment becomes a new entry.
					if (billReportPayments.contains(billReportPayment)) {
						for (BillReportPayment model : billReportPayments) {
							if (Objects.equals(model.getPmid(), billReportPayment.getPmid())) {
								model.setPrice(billReportPayment.getPrice() + model.getPrice());
							}
						}
					} else {
						billReportPayments.add(billReportPayment);
					}
				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f", bill.getGrantinvoice()));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				// consumeamount is the price above plus noconsume, which here includes
				// vouchernoconsume.
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				billReportBean.setNotype(bill.getNotype());
				resultList.add(billReportBean);
			}
		} else if (billReportReq.getCommittype() == 2) {
            for (Billlist billlist : billlists) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setBillno(billlist.getBillno());
                billReportBean.setPacking(billlist.getPacking());
                if(billlist.getNotype()!=0){
                    billReportBean.setTableno(billlist.getFastfoodno());
                    billReportBean.setTablename(billlist.getFastfoodno());
                }else {
                    billlist.setTablename(languageDicService.baseDataTranslate("table", billlist.getTableid(), billlist.getTablename()));
                    if (StringUtils.isEmpty(billlist.getTablename())) {
                        billReportBean.setTableno(billlist.getTableno());
                    } else {
                        billReportBean.setTableno(billlist.getTableno() + "/" + billlist.getTablename());
                    }
                }
                billReportBean.setPrice(billlist.getConsume() + billlist.getTeaamount() + billlist.getServiceamount());
                billReportBean.setPricediff(billlist.getPricediff());
                billReportBean.setFreeamount(billlist.getFreeAmount());
                billReportBean.setDiscountamount(billlist.getDiscountamount() + billlist.getDandiscountamount());
                billReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
                billReportBean.setNoconsume(billlist.getNoconsume() + billlist.getVouchernoconsume());
                billReportBean.setConsume(billlist.getReceivedprice());
                billReportBean.setInvoiceheader("");
                billReportBean.setInvoiceflag(billlist.getInvoiceflag());
                billReportBean.setGrantinvoice(String.format("%.2f", 0.0));
                // excellent here is only the sum of the reductions, since there are no payments to
                // add.
                double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount()
                        + billlist.getChangeamount() + billlist.getPercentchangeamount() + billlist.getPricediff()+billlist.getSpecialoffer();
                billReportBean.setExcellent(price);
                billReportBean.setNsrsbh(billlist.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(0.0);
				billReportBean.setNotype(billlist.getNotype());
				resultList.add(billReportBean);
            }
        } else if (billReportReq.getCommittype() == 0) {
            // In this branch noconsume leaves out vouchernoconsume and consume is consume minus
            // noconsume; payment names are not translated and zero-amount payments are kept.
            for (Bill bill : bills) {
                BillReportBean billReportBean = new BillReportBean();
                List<Billpay> billpays = new ArrayList<Billpay>();
                billpays = billpayDao.getByBillid(bill.getBillid());
                billReportBean.setPacking(bill.getPacking());
                billReportBean.setBillno(bill.getBillno());
                if(bill.getNotype()!=0){
                    billReportBean.setTableno(bill.getFastfoodno());
                    billReportBean.setTablename(bill.getFastfoodno());
                }else {
                    bill.setTablename(languageDicService.baseDataTranslate("table", bill.getTableid(), bill.getTablename()));
                    if (StringUtils.isEmpty(bill.getTablename())) {
                        billReportBean.setTableno(bill.getTableno());
                    } else {
                        billReportBean.setTableno(bill.getTableno() + "/" + bill.getTablename());
                    }
                }
                billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
                billReportBean.setPricediff(bill.getPricediff());
                billReportBean.setFreeamount(bill.getFreeAmount());
                billReportBean.setDiscountamount(bill.getDiscountamount() + bill.getDandiscountamount());
                billReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
                billReportBean.setNoconsume(bill.getNoconsume());
                billReportBean.setConsume(bill.getConsume() - bill.getNoconsume());
                List<BillReportPayment> billReportPayments = new ArrayList<BillReportPayment>();
                // This reduction sum leaves out percentchangeamount and specialoffer, unlike the
                // committype 1 branch.
                double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount()
                        + bill.getChangeamount() + bill.getPricediff();
				totalcollection = 0;
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
	                    if(billpay.getStoredpay()!=0){
                            price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                        }
                    } else if (billpay.getPmid() == 1003){
                        price += billpay.getFreepay() / 100.0;
                    }else {
                        price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                    }
					BillReportPayment billReportPayment = new BillReportPayment();
					billReportPayment.setPmid(billpay.getPmid());
					billReportPayment.setPmname(billpay.getPmname());
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
						if (billpay.getStoredpay() == 0) {
							billReportPayment.setPrice(billpay.getAmount());
						} else {
							billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
						}
					}  else if (billpay.getPmid() == 1003){
						billReportPayment.setPrice(billpay.getStoredsalepay() / 100.0);
					} else {
						billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
					}
					billReportPayment.setPaymode(billpay.getPaymode());
					if (billReportPayments.contains(billReportPayment)) {
						for (BillReportPayment model : billReportPayments) {
							if (Objects.equals(model.getPmid(), billReportPayment.getPmid())) {
								model.setPrice(billReportPayment.getPrice() + model.getPrice());
							}
						}
					} else {
						billReportPayments.add(billReportPayment);
					}
				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f", bill.getGrantinvoice()));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), bill.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				billReportBean.setNotype(bill.getNotype());
				resultList.add(billReportBean);
            }
            // Billlist rows here use bare consume as the price, without tea and service charges,
            // and consumeamount is consume plus noconsume.
            for (Billlist billlist : billlists) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setPacking(billlist.getPacking());
                billReportBean.setBillno(billlist.getBillno());
                if(billlist.getNotype()!=0){
                    billReportBean.setTableno(billlist.getFastfoodno());
                    billReportBean.setTablename(billlist.getFastfoodno());
                }else {
                    billlist.setTablename(languageDicService.baseDataTranslate("table", billlist.getTableid(), billlist.getTablename()));
                    if (StringUtils.isEmpty(billlist.getTablename())) {
                        billReportBean.setTableno(billlist.getTableno());
                    } else {
                        billReportBean.setTableno(billlist.getTableno() + "/" + billlist.getTablename());
                    }
                }
                billReportBean.setPrice(billlist.getConsume());
                billReportBean.setPricediff(billlist.getPricediff());
                billReportBean.setFreeamount(billlist.getFreeAmount());
                billReportBean.setDiscountamount(billlist.getDiscountamount() + billlist.getDandiscountamount());
                billReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
                billReportBean.setNoconsume(billlist.getNoconsume());
                billReportBean.setConsume(billlist.getConsume() - billlist.getNoconsume());
                billReportBean.setInvoiceheader("");
                billReportBean.setInvoiceflag(billlist.getInvoiceflag());
                billReportBean.setGrantinvoice(String.format("%.2f", 0.0));
                billReportBean.setNsrsbh(billlist.getNsrsbh());
                billReportBean.setConsumeamount(ComputeUtil.add(billlist.getConsume(), billlist.getNoconsume()));
                double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount()
                        + billlist.getChangeamount() + billlist.getPricediff();
                billReportBean.setExcellent(price);
				billReportBean.setTotalcollection(0.0);
				billReportBean.setNotype(billlist.getNotype());
				resultList.add(billReportBean);
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", resultList);
        return resultMap;
    }

    /**
     * Builds the full detail of one bill by number: header amounts, discount scheme name, and one
     * display line per dish with name decorations, discount, remark, waiter, time and preferential
     * amounts. The Bill table is tried first; when no bill is found the Billlist table is used,
     * and its branch repeats most of the same logic with fewer fields.
     */
    @Override
    public Map<String, Object> getBillInfoReport(Map<String, Object> reqMap) {
        // billno is required; a missing key throws NullPointerException.
        String billno = reqMap.get("billno").toString();
        Map<String, Object> resultMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<BillInfoReportBean> resultList = new ArrayList<>();
        BillInfoReportBean billInfoReportBean = new BillInfoReportBean();
        Bill bill = new Bill();
        bill = billDao.getByBillno(billno);
        // Prefix put before names of package component lines.
        String strline = "--";
        // Tea and service labels default to translated texts and are replaced by the first brand
        // parameter row's value3 and value4 when those are non-empty.
        String teaName = languageDicService.getMessageSourceName("Teacharge","茶位费");
        String serviceName = languageDicService.getMessageSourceName("Servicecharge","服务费");
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals(""))
            teaName = brandparametersets.get(0).getValue3();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals(""))
            serviceName = brandparametersets.get(0).getValue4();
        // Shared across loop iterations: in the Billlist branch a free top-level line stores its
        // waiter here, and later free component lines reuse that value.
        String waiterepname="";
        if (bill == null) {
            //账单不存在,从账单列表中查询数据
            Billlist billlist = new Billlist();
            // The billlist must exist; its detail lines come from the billdetailedlist table.
            billlist = billlistDao.getByBillno(billno);
            List<Billdetailedlist> billdetailedlists = new ArrayList<>();
            billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
            Table table = new Table();//桌台
            Userinfo userinfo = new Userinfo();//制单人员
            userinfo = userinfoDao.get(billlist.getUseepid());
            table = tableDao.get(billlist.getTableid());
            billInfoReportBean.setFavorableamount(billlist.getFavorableamount());
            billInfoReportBean.setUnfavorableamount(billlist.getUnfavorableamount());
            if(billlist.getNotype() != 0){
                billInfoReportBean.setTableno(billlist.getFastfoodno());
                billInfoReportBean.setTablename(billlist.getFastfoodno());
            }
            else{
                billInfoReportBean.setTableno(table.getTableno());
                billInfoReportBean.setTablename(languageDicService.baseDataTranslate("table",table.getTableid(),table.getTablename()));
            }
            billInfoReportBean.setTables(billlist.getTables());
            billInfoReportBean.setMember(billlist.getMember());
            billInfoReportBean.setOpentabletime(sdf.format(billlist.getDatetime()));
            billInfoReportBean.setTeaamount(billlist.getTeaamount());
            billInfoReportBean.setService(billlist.getService());
            billInfoReportBean.setServicecount(billlist.getServiceamount());
            billInfoReportBean.setFreeamount(billlist.getFreeAmount());
            billInfoReportBean.setAlipayprice(billlist.getAlipayprice());
            billInfoReportBean.setCouponsprice(billlist.getCouponsprice());
            billInfoReportBean.setMembercouponsprice(billlist.getMembercouponsprice());
            billInfoReportBean.setPapercouponsprice(billlist.getPapercouponsprice());
            billInfoReportBean.setOtherdiscountprice(billlist.getOtherdiscountprice());
            billInfoReportBean.setPacking(billlist.getPacking());
            billInfoReportBean.setBuyagainamount(billlist.getBuyagainamount());
            // A discount name is only resolved when a scheme id is set and there is a discount or
            // price difference. dstype 0, 1 and 3 name a discount scheme, other types a marketing
            // program; an unknown id gives an empty name.
            if (billlist.getDsid() != 0 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0)) {
                if (billlist.getDstype()==1 || billlist.getDstype()==0 || billlist.getDstype()==3) {
                    Discountscheme discountscheme = discountschemeDao.get(billlist.getDsid());
                    if (discountscheme != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("discountscheme",discountscheme.getDsid(),discountscheme.getDsname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                } else {
                    Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                    if (marketingprogram != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("marketingprogram",marketingprogram.getProgramid(),marketingprogram.getProgramname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                }

            }
            // For dstype 3 the price difference is folded into the discount amount and shown as 0.
            // Example: pricediff 5 and discount 10 show discount 15 and pricediff 0.
            if(billlist.getDstype() == 3){
                billInfoReportBean.setPricediff(0);
                billInfoReportBean.setDiscountamount(ComputeUtil.add(billlist.getPricediff(),billlist.getDiscountamount()));
            }
            else{
                billInfoReportBean.setPricediff(billlist.getPricediff());
                billInfoReportBean.setDiscountamount(billlist.getDiscountamount());
            }
            billInfoReportBean.setSpecialoffer(billlist.getSpecialoffer());
            billInfoReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
            billInfoReportBean.setInvoice(billlist.getInvoice());
            billInfoReportBean.setPrintflag(billlist.getPrintflag());
            billInfoReportBean.setMemberno(billlist.getMemberno());
            billInfoReportBean.setMembername(billlist.getMembername());
            billInfoReportBean.setMemberlevel(billlist.getMembertype());
            billInfoReportBean.setLowest(billlist.getLowest());
            billInfoReportBean.setDandiscountamount(billlist.getDandiscountamount());
            //赋值消费金额
            billInfoReportBean.setConsume(billlist.getVouchernoconsume()+billlist.getConsume() + billlist.getServiceamount() + billlist.getTeaamount()+billlist.getNoconsume());
            billInfoReportBean.setTeaname(teaName);
            billInfoReportBean.setServicename(serviceName);
            List<BillInfoDishesReportBean> billInfoDishesReportBeans = new ArrayList<>();
            List<Map<String,Object>> list = new ArrayList<>();
            // Per-dish discounts of the bill's scheme, used for the discount column below.
            if(billlist.getDsid() != 0)
                list = getDiscount(billlist.getDsid());
            List<String> billidList = new ArrayList<>();
            billidList.add(billlist.getBillid());
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);
            // Lines with mealmark 1 are not shown directly; each is expanded into one line per
            // unpaid, not-returned member row and added to billdetailedlists1.
            List<Billdetailedlist> billdetailedlists1 = billdetailedlists.stream().filter(i->i.getMealmark() != 1).collect(Collectors.toList());
            List<Billdetailedlist> billdetailedlists2 = billdetailedlists.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList());
            if(billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetailedlists2 != null){
                for(Billdetailedlist billdetailedlist : billdetailedlists2){
                    List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i->Objects.equals(i.getBilldetailedid(), billdetailedlist.getBilldetailedid()) && i.getPayflag() == 0 && i.getIsback() == 0).collect(Collectors.toList());
                    if (billdetailedMemberList1 != null){
                        for(BilldetailedMember billdetailedMember : billdetailedMemberList1){
                            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                            BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                            try {
                                // Spring's BeanUtils.copyProperties copies the template line into
                                // the new line; exceptions are swallowed so a partial copy still
                                // proceeds.
                                BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                            } catch (Exception e) {
                            }
                            // The member line takes the member's name prefix, count, prices,
                            // discount, member price and full-cut price in place of the
                            // template's.
                            billdetailedlist1.setDishesname(billdetailedMember.getMembername()+"-"+languageDicService.baseDataTranslate("dishes",billdetailedlist1.getDishesid(),billdetailedlist1.getDishesname()));
                            billdetailedlist1.setCount(billdetailedMember.getMembernum().doubleValue());
                            billdetailedlist1.setPricea(billdetailedMember.getPricea());
                            billdetailedlist1.setPrice(billdetailedMember.getPrice());
                            billdetailedlist1.setDiscount(billdetailedMember.getDiscount());
                            billdetailedlist1.setMemberprice(billdetailedMember.getMemberprice());
                            billdetailedlist1.setFullcutprice(billdetailedMember.getFullcutprice());
                            try {
                                // Send time comes from the member row's ctime; free rows replace
                                // it with the free time below.
                                billdetailedlist1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0){
                                billdetailedlist1.setRemark(billdetailedMember.getGivereason());
                                billdetailedlist1.setSendtime(billdetailedMember.getFreetime());
                                //使用人
                                Userinfo orderUser = userinfoDao.get(billdetailedMember.getEpid());
                                if (orderUser != null) {
                                    billdetailedlist1.setUseepid(orderUser.getEpid());
                                    billdetailedlist1.setUseepname(orderUser.getEpname());
                                }
                            }
                            if(billdetailedMember.getIsback() == 1){
                                billdetailedlist1.setRemark(billdetailedMember.getReason());
                                try {
                                    billdetailedlist1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //退菜信息中若为空，则返回使用人及品项操作人为使用人
                                Userinfo backGrantUser = userinfoDao.get(billdetailedMember.getGrantepid());
                                if (backGrantUser != null) {
                                    billdetailedlist1.setUseepid(backGrantUser.getEpid());
                                    billdetailedlist1.setUseepname(backGrantUser.getEpname());
                                }else {
                                    Userinfo backUser = userinfoDao.get(billdetailedMember.getEpid());
                                    if (backUser != null) {
                                        billdetailedlist1.setUseepid(backUser.getEpid());
                                        billdetailedlist1.setUseepname(backUser.getEpname());
                                    }
                                }
                            }
                            // The free flag is set only for free rows that are not returned.
                            billdetailedlist1.setFreeflag(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0?1:0);
                            billdetailedlist1.setBackflag(billdetailedMember.getIsback());
                            billdetailedlist1.setDandiscountflag(billdetailedMember.getDandiscountflag());
                            billdetailedlist1.setFullcutflag(billdetailedMember.getFullcutflag());
                            // When specialoffer is 0 the member special offer is used, and when
                            // memberspecialoffer is 0 the plain special offer is used; when both
                            // are non-zero neither runs and the copied value stays. Example:
                            // specialoffer 0 with memberspecialoffer 1 ends as 1.
                            if(billdetailedMember.getSpecialoffer() == 0)
                                billdetailedlist1.setSpecialOffer(billdetailedMember.getMemberspecialoffer());
                            if(billdetailedMember.getMemberspecialoffer() == 0)
                                billdetailedlist1.setSpecialOffer(billdetailedMember.getSpecialoffer());
                            // The member row's uuid is kept so the free remark can be read back
                            // from that row below.
                            billdetailedlist1.setBilldetailedmemberuuid(billdetailedMember.getUuid());
                            billdetailedlists1.add(billdetailedlist1);
                        }
                    }
                }
            }
            // Sorting by mealmark puts ordinary lines (0) before member lines (1) and mealmark 2
            // lines; the sort is stable, so lines with equal mealmark keep their query order.
            Collections.sort(billdetailedlists1, new Comparator<Billdetailedlist>(){
                /**
                 * 升序：
                 * 若返回负数，说明 o1 比 o2 小；
                 * 若返回 0 ，说明o1 和 o2 相等；
                 * 若返回正数，说明o1 比 o2 大。
                 */
                public int compare(Billdetailedlist o1, Billdetailedlist o2) {
                    return o1.getMealmark() - o2.getMealmark();
                }
            });
            int itemid = 0;
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                // Lines with mealmark 2 lose their package link so they are formatted as top-level
                // lines.
                if(billdetailedlist.getMealmark() == 2 && billdetailedlist.getPackageitemid() != 0)
                    billdetailedlist.setPackageitemid(0);
                BillInfoDishesReportBean billInfoDishesReportBean = new BillInfoDishesReportBean();
                Dishes dishes = new Dishes();
                // The dish must exist; its number is shown and its isnoweighing flag controls the
                // unit text in the remark.
                dishes = dishesDao.get(billdetailedlist.getDishesid());
                billInfoDishesReportBean.setDishesno(dishes.getDishesno());
                String danName = "";
                // A marker is appended when a single-item discount was applied.
                if (billdetailedlist.getDandiscountflag() == 1) {
                    //折扣计算了
                    danName += "(" +languageDicService.getMessageSourceName("DiscountSimplicity","折") + ")";
                 }
                String practiceName = "";
                if(billdetailedlist.getPracticeid() != 0){
                    Practice practice = new Practice();
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if(practice != null){
                        practiceName = "(" + languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename())+ ")";
                    }
                }
                Billbackdetailed billbackdetailed = null;
                // Returned lines (negative count) need their return record for remark and time;
                // the record is looked up by the line id.
                if(billdetailedlist.getCount() < 0)
                    billbackdetailed = billbackdetailedDao.get(billdetailedlist.getBilldetailedid());

                billdetailedlist.setDishesname(languageDicService.baseDataTranslate("dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname()));
                // Top-level and package parent lines show the plain name with practice and
                // discount suffixes; component lines get the "--" prefix. A source table different
                // from the current table and a free marker are appended in parentheses.
                if(billdetailedlist.getPackageflag() == 1 || billdetailedlist.getPackageitemid() == 0) {
                    billInfoDishesReportBean.setDishesname(billdetailedlist.getDishesname()
                            + practiceName+danName);
                    if(billdetailedlist.getSourcetableno() != null && !billdetailedlist.getSourcetableno().equals("") && !billdetailedlist.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "("+ billdetailedlist.getSourcetableno() + ")");
                    }
                    if(billdetailedlist.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }else {
                    billInfoDishesReportBean.setDishesname(strline  + billdetailedlist.getDishesname()
                            + practiceName+danName);
                    if(billdetailedlist.getSourcetableno() != null && !billdetailedlist.getSourcetableno().equals("") && !billdetailedlist.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "("+ billdetailedlist.getSourcetableno() + ")");
                    }
                    if(billdetailedlist.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }
                // Discount column: an item discount wins; with a scheme whose dstype is not 2,
                // free or component lines show 100 and other lines take the scheme's discount for
                // the same rcid and dishesid (the last match wins); otherwise the column is not
                // set in this branch.
                if (billdetailedlist.getDandiscountflag() == 1) {
                    //折扣计算了
                    billInfoDishesReportBean.setDiscount(billdetailedlist.getDiscount());
                } else if (billlist.getDsid() != 0&& billlist.getDstype()!=2){
                    if(billdetailedlist.getFreeflag()==1||billdetailedlist.getPackageitemid() != 0)
                        billInfoDishesReportBean.setDiscount(100);
                    else{
                        for(Map<String, Object> map2:list){
                            if(billdetailedlist.getRcid()==(int)map2.get("rcid")&&billdetailedlist.getDishesid()==(int)map2.get("dishesid")){
                                billInfoDishesReportBean.setDiscount((double)map2.get("discount"));
                            }
                        }
                    }
                }
                // Remark source: the line's own remark by default, the free record for free
                // top-level ordinary lines, the member's give reason for free member lines, and
                // the return record (or the line itself for member lines) for returns.
                String remark = billdetailedlist.getRemark();
                if(billdetailedlist.getMealmark() == 0 && billdetailedlist.getFreeflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                    Billfreedetailed billfreedetailed = new Billfreedetailed();
                    billfreedetailed = billfreedetailedDao.get(billdetailedlist.getBilldetailedid());
                    remark = billfreedetailed.getRemark();
                }
                if(billdetailedlist.getMealmark() != 0 && billdetailedlist.getFreeflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                    BilldetailedMember billdetailedMember = billdetailedMemberDao.getByUuid(billdetailedlist.getBilldetailedmemberuuid());
                    //创建赠送详细信息用于打印
                    Billfreedetailed  billfreedetailed = new Billfreedetailed();
                    billfreedetailed.setCount(billdetailedMember.getMembernum().doubleValue());
                    try {
                        billfreedetailed.setFreetime(sdf.parse(billdetailedMember.getCtime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    billfreedetailed.setGrantepid(billdetailedMember.getAcceptuser());
                    billfreedetailed.setOgnid(billdetailedlist.getOgnid());
                    billfreedetailed.setRemark(billdetailedMember.getGivereason());
                    billfreedetailed.setUseepid(billdetailedlist.getUseepid());
                    billfreedetailed.setWaiterepid(billdetailedMember.getEpid());
                    remark = billfreedetailed.getRemark();
                }
                // Returned lines take their time from the return record, or from the line for
                // member lines; free lines use the shared waiter value; all others use the line's
                // own waiter and send time.
                if(billdetailedlist.getCount() < 0){
                    //退菜
                    billInfoDishesReportBean.setWaiterepname(billdetailedlist.getWaiterepname());
                    remark = billdetailedlist.getMealmark() == 1 ? billdetailedlist.getRemark():billbackdetailed.getRemark();
                    billInfoDishesReportBean.setOrdertime(billdetailedlist.getMealmark() == 1?sdf.format(billdetailedlist.getSendtime()):sdf.format(billbackdetailed.getDbacktime()));
                }else if (billdetailedlist.getCount() > 0 && billdetailedlist.getFreeflag() == 1) {
                    //赠送
                    if(billdetailedlist.getPackageflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                        waiterepname = billdetailedlist.getWaiterepname();
                    }
                    if(billdetailedlist.getPackageflag() == 0 && billdetailedlist.getPackageitemid() == 0){
                        waiterepname = billdetailedlist.getWaiterepname();
                    }
                    billInfoDishesReportBean.setWaiterepname(waiterepname);
                    billInfoDishesReportBean.setOrdertime(sdf.format(billdetailedlist.getSendtime()));
                } else {
                    billInfoDishesReportBean.setWaiterepname(billdetailedlist.getWaiterepname());
                    billInfoDishesReportBean.setOrdertime(sdf.format(billdetailedlist.getSendtime()));
                }
                billInfoDishesReportBean.setUseepname(billdetailedlist.getCzyepname());
                // The equipment id is set again to the raw deviceno just before the line is added.
                if(StringUtils.isEmpty(billdetailedlist.getDeviceno()))
                    billInfoDishesReportBean.setEquipmentid("-");
                else
                    billInfoDishesReportBean.setEquipmentid(billdetailedlist.getDeviceno());
                billInfoDishesReportBean.setCount(billdetailedlist.getCount());
                // mealmark 2 lines show price 0; others show the original price pricea.
                billInfoDishesReportBean.setPrice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getPricea());
                // Weighed dishes prefix the remark with count and unit name, joined to any
                // existing remark by a comma. Example: count 1.5 with unit "kg" and remark "spicy"
                // gives "1.5kg,spicy".
                if (dishes.getIsnoweighing() == 1) {
                    //计重
                    Dictionary dn = dictionaryDao.get(billdetailedlist.getDnid());
                    dn.setDnname(languageDicService.baseDataTranslate("dictionary", dn.getDnid(), dn.getDnname()));
                    if (StringUtils.isEmpty(remark)) {
                        remark = billdetailedlist.getCount() + dn.getDnname();
                    }
                    else {
                        remark = billdetailedlist.getCount() + dn.getDnname() + "," + remark;
                    }
                }
                billInfoDishesReportBean.setRemark(remark);
                billInfoDishesReportBean.setCzcount(billdetailedlist.getCzcount());
                billInfoDishesReportBean.setValuationcount(billdetailedlist.getValuationcount());
                billInfoDishesReportBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
                billInfoDishesReportBean.setPackageflag(billdetailedlist.getPackageflag());
                billInfoDishesReportBean.setPackagezfflag(billdetailedlist.getPackagezfflag());
                billInfoDishesReportBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
                billInfoDishesReportBean.setPackageitemid(billdetailedlist.getPackageitemid());
                // The member price column is filled when the bill uses member pricing or the line
                // is a special offer.
                if(billlist.getMemberpriceflag() == 1||billdetailedlist.getSpecialOffer() == 1){
                    billInfoDishesReportBean.setMemberprice(billdetailedlist.getPrice());
                }
                // Practice amount precedence: a package parent takes the summed add-on amount of
                // its components, a component with packagezfflag 2 takes its own add-on, and a
                // found practice then overrides with 0 for packagezfflag 1 or the line's practice
                // amount otherwise.
                if(billdetailedlist.getPackageflag() == 1){
                        billInfoDishesReportBean.setPracticeamount(billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid()));//若为套餐主品，则加价金额需累加
                }
                if(billdetailedlist.getPackageitemid() != 0 && billdetailedlist.getPackagezfflag() == 2 && billdetailedlist.getMealmark()!=2){
                    billInfoDishesReportBean.setPracticeamount(billdetailedlist.getRpjiajiaamount());
                    billInfoDishesReportBean.setRpjiajiaamount(billdetailedlist.getRpjiajiaamount());
                }
                if (billdetailedlist.getPracticeid() != 0) {
                    Practice practice=practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        billInfoDishesReportBean.setPracticename(languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename()));
                        billInfoDishesReportBean.setPracticeamount(billdetailedlist.getPackagezfflag() == 1?0:billdetailedlist.getPracticeamount());
                    } else {
                        billInfoDishesReportBean.setPracticename("");
                    }
                } else {
                    billInfoDishesReportBean.setPracticename("");
                }
                // Preferential texts: the first matching case wins, in the order free, item
                // discount, special offer, member price, dstype 3 price, other discount below 100,
                // buy-again, none. Package components use rpjiajiaamount in place of pricea.
                // Example for an item discount: pricea 20, discount 80, count 2 gives (20 − 16) ×
                // 2 = 8.00.
                if(billdetailedlist.getMealmark() != 2) {
                    if(billdetailedlist.getIsnoweighing() == 0) {
                        if (billdetailedlist.getFreeflag() == 1) {
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(),billdetailedlist.getCount())):(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getCount())));
                        }else if(billdetailedlist.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                        }else if(billdetailedlist.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())));
                        }else if(billlist.getDstype() != 3 && billdetailedlist.getDandiscountflag() != 1 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())){
                            // Member case: (pricea − price) × count. Example: 20 and 18 with count
                            // 3 gives 6.00.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())));
                        }else if(billlist.getDstype() == 3 && billdetailedlist.getDandiscountflag() != 1 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())){
                            // dstype 3 combines the member price gap with the scheme discount on
                            // the member price. Example: pricea 20, price 18, discount 90, count 1
                            // gives 2 + 1.8 = 3.80.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCount()))));
                        }else if(billdetailedlist.getDiscount() != 100){
                            if(billlist.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCount()))));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount()))));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                            }
                        }else if(billdetailedlist.getBuyagainflag()==2){
                            // Buy-again case: (price − price × buyagaindiscount / 100) × count.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getBuyagaindiscount()), 100)), billdetailedlist.getCount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }else {
                        // Weighed lines use czcount for the dish amount; the practice amount uses
                        // count when practicetype is 0 and czcount otherwise.
                        if(billdetailedlist.getFreeflag() == 1){
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())));
                        }else if(billlist.getDstype() != 3 && billdetailedlist.getDandiscountflag() != 1 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())));
                        }else if(billlist.getDstype() == 3 && billdetailedlist.getDandiscountflag() != 1 && !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getDiscount() != 100){
                            if(billlist.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCzcount())));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCzcount())));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                            }
                        }else if(billdetailedlist.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getBuyagaindiscount()), 100)), billdetailedlist.getCzcount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }
                }
                // Texts whose amount after the full-width colon parses to 0 are cleared. Example:
                // a free text with 0.00 becomes empty. The translated label must not contain that
                // colon.
                if(billInfoDishesReportBean.getPreferentialdishes()!= null && !"".equals(billInfoDishesReportBean.getPreferentialdishes())) {
                    String[] preferentialdishes = billInfoDishesReportBean.getPreferentialdishes().split("：");
                    if(Double.parseDouble(preferentialdishes[1]) == 0){
                        billInfoDishesReportBean.setPreferentialdishes("");
                    }
                }
                if(billInfoDishesReportBean.getPreferentialpractice()!= null && !"".equals(billInfoDishesReportBean.getPreferentialpractice())) {
                    String[] preferentialpractice = billInfoDishesReportBean.getPreferentialpractice().split("：");
                    if(Double.parseDouble(preferentialpractice[1]) == 0){
                        billInfoDishesReportBean.setPreferentialpractice("");
                    }
                }
                billInfoDishesReportBean.setEquipmentid(billdetailedlist.getDeviceno());
                billInfoDishesReportBeans.add(billInfoDishesReportBean);
            }
            billInfoReportBean.setList(billInfoDishesReportBeans);
            // The dish total shown is consumption minus the packing charge.
            billInfoReportBean.setDishescount(ComputeUtil.sub(billlist.getConsume(), billlist.getPacking()));
            billInfoReportBean.setInvoiceheader("");
            billInfoReportBean.setGrantinvoice(String.format("%.2f",0D));
            billInfoReportBean.setNsrsbh(billlist.getNsrsbh());
            billInfoReportBean.setSource(billlist.getSource());
            billInfoReportBean.setNotype(billlist.getNotype());
            resultList.add(billInfoReportBean);
        } else {
            //账单存在
            List<Billdetailed> billdetaileds = new ArrayList<>();
            // Bill branch: the same member expansion and sorting as above, using the billdetailed
            // table.
            billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            List<String> billidList = new ArrayList<>();
            billidList.add(bill.getBillid());
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);
            List<Billdetailed> billdetaileds1 = billdetaileds.stream().filter(i->i.getMealmark() != 1).collect(Collectors.toList());
            List<Billdetailed> billdetaileds2 = billdetaileds.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList());
            if(billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetaileds2 != null){
                for(Billdetailed billdetailed : billdetaileds2){
                    // Only unpaid, not-returned member rows produce lines, one per member row.
                    List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i->Objects.equals(i.getBilldetailedid(), billdetailed.getBilldetailedid()) && i.getPayflag() == 0 && i.getIsback() == 0).collect(Collectors.toList());
                    if (billdetailedMemberList1 != null){
                        for(BilldetailedMember billdetailedMember : billdetailedMemberList1){
                            Billdetailed billdetailed1 = new Billdetailed();
                            BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                            try {
                                // Spring's BeanUtils.copyProperties copies the template line;
                                // exceptions are swallowed.
                                BeanUtils.copyProperties(billdetailed, billdetailed1);
                            } catch (Exception e) {

                            }
                            billdetailed1.setDishesname(billdetailedMember.getMembername()+"-"+languageDicService.baseDataTranslate("dishes",billdetailed1.getDishesid(),billdetailed1.getDishesname()));
                            billdetailed1.setCount(billdetailedMember.getMembernum().doubleValue());
                            billdetailed1.setPricea(billdetailedMember.getPricea());
                            billdetailed1.setPrice(billdetailedMember.getPrice());
                            billdetailed1.setDiscount(billdetailedMember.getDiscount());
                            billdetailed1.setMemberprice(billdetailedMember.getMemberprice());
                            billdetailed1.setFullcutprice(billdetailedMember.getFullcutprice());
                            try {
                                billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0){
                                billdetailed1.setRemark(billdetailedMember.getGivereason());
                                billdetailed1.setSendtime(billdetailedMember.getFreetime());
                                //使用人
                                Userinfo orderUser = userinfoDao.get(billdetailedMember.getEpid());
                                if (orderUser != null) {
                                    billdetailed1.setUseepid(orderUser.getEpid());
                                    billdetailed1.setUseepname(orderUser.getEpname());
                                }
                            }
                            if(billdetailedMember.getIsback() == 1){
                                billdetailed1.setRemark(billdetailedMember.getReason());
                                try {
                                    billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //退菜信息中若为空，则返回使用人及品项操作人为使用人
                                Userinfo backGrantUser = userinfoDao.get(billdetailedMember.getGrantepid());
                                if (backGrantUser != null) {
                                    billdetailed1.setUseepid(backGrantUser.getEpid());
                                    billdetailed1.setUseepname(backGrantUser.getEpname());
                                }else {
                                    Userinfo backUser = userinfoDao.get(billdetailedMember.getEpid());
                                    if (backUser != null) {
                                        billdetailed1.setUseepid(backUser.getEpid());
                                        billdetailed1.setUseepname(backUser.getEpname());
                                    }
                                }
                            }
                            billdetailed1.setFreeflag(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0?1:0);
                            billdetailed1.setBackflag(billdetailedMember.getIsback());
                            billdetailed1.setDandiscountflag(billdetailedMember.getDandiscountflag());
                            billdetailed1.setFullcutflag(billdetailedMember.getFullcutflag());
                            // Same special-offer precedence as in the Billlist branch: the
                            // non-zero source of the two wins, and the copied value stays when
                            // both are set.
                            if(billdetailedMember.getSpecialoffer() == 0)
                                billdetailed1.setSpecialOffer(billdetailedMember.getMemberspecialoffer());
                            if(billdetailedMember.getMemberspecialoffer() == 0)
                            billdetailed1.setSpecialOffer(billdetailedMember.getSpecialoffer());
                            billdetailed1.setBilldetailedmemberuuid(billdetailedMember.getUuid());
                            billdetaileds1.add(billdetailed1);
                        }
                    }
                }
            }
            // Stable ascending sort by mealmark, putting ordinary lines before member lines.
            Collections.sort(billdetaileds1, new Comparator<Billdetailed>(){
                /**
                 * 升序：
                 * 若返回负数，说明 o1 比 o2 小；
                 * 若返回 0 ，说明o1 和 o2 相等；
                 * 若返回正数，说明o1 比 o2 大。
                 */
                public int compare(Billdetailed o1, Billdetailed o2) {
                    return o1.getMealmark() - o2.getMealmark();
                }
            });
            List<Billpay> billpays = new ArrayList<>();
            billpays = billpayDao.getByBillid(bill.getBillid());
            Table table = new Table();//桌台
            Userinfo userinfo = new Userinfo();//制单人员
            // The order taker and the table must exist; the order taker's name and the table's
            // number are shown.
            userinfo = userinfoDao.get(bill.getUseepid());
            table = tableDao.get(bill.getTableid());
            billInfoReportBean.setFavorableamount(bill.getFavorableamount());
            billInfoReportBean.setUnfavorableamount(bill.getUnfavorableamount());
            billInfoReportBean.setBillno(bill.getBillno());
            billInfoReportBean.setDsid(bill.getDsid());
            billInfoReportBean.setDstype(bill.getDstype());
            billInfoReportBean.setQrcode(bill.getQrcode());
            billInfoReportBean.setBuyagainamount(bill.getBuyagainamount());
            if(bill.getNotype() != 0){
                billInfoReportBean.setTableno(bill.getFastfoodno());
                billInfoReportBean.setTablename(bill.getFastfoodno());
            }
            else{
                billInfoReportBean.setTableno(table.getTableno());
                billInfoReportBean.setTablename(languageDicService.baseDataTranslate("table",table.getTableid(),table.getTablename()));
            }
            billInfoReportBean.setUseepname(userinfo.getEpname());
            billInfoReportBean.setTables(bill.getTables());
            billInfoReportBean.setMember(bill.getMember());
            billInfoReportBean.setOpentabletime(sdf.format(bill.getDatetime()));
            billInfoReportBean.setPaytime(sdf.format(bill.getPaytime()));
            billInfoReportBean.setTeaamount(bill.getTeaamount());
            billInfoReportBean.setService(bill.getService());
            billInfoReportBean.setServicecount(bill.getServiceamount());
            billInfoReportBean.setFreeamount(bill.getFreeAmount());
            billInfoReportBean.setPaylines(bill.getPaylines());
            billInfoReportBean.setNoconsume(bill.getVouchernoconsume());
            billInfoReportBean.setAlipayprice(bill.getAlipayprice());
            billInfoReportBean.setCouponsprice(bill.getCouponsprice());
            billInfoReportBean.setMembercouponsprice(bill.getMembercouponsprice());
            billInfoReportBean.setPapercouponsprice(bill.getPapercouponsprice());
            billInfoReportBean.setOtherdiscountprice(bill.getOtherdiscountprice());
            billInfoReportBean.setPacking(bill.getPacking());
            // Same discount-name rule as the Billlist branch: schemes for dstype 0, 1 and 3,
            // marketing programs otherwise, and an empty name when not found.
            if (bill.getDsid() != 0 && (bill.getDiscountamount() != 0 || bill.getPricediff() != 0)) {
                if (bill.getDstype()==1 || bill.getDstype()==0 || bill.getDstype()==3) {
                    Discountscheme discountscheme = discountschemeDao.get(bill.getDsid());
                    if (discountscheme != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("discountscheme",discountscheme.getDsid(),discountscheme.getDsname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                } else {
                    Marketingprogram marketingprogram = marketingprogramDao.get(bill.getDsid());
                    if (marketingprogram != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("marketingprogram",marketingprogram.getProgramid(),marketingprogram.getProgramname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                }

            }
            // For dstype 3 the price difference is shown inside the discount amount and pricediff
            // shows 0.
            if(bill.getDstype() == 3){
                billInfoReportBean.setPricediff(0);
                billInfoReportBean.setDiscountamount(ComputeUtil.add(bill.getPricediff(),bill.getDiscountamount()));
            }
            else{
                billInfoReportBean.setPricediff(bill.getPricediff());
                billInfoReportBean.setDiscountamount(bill.getDiscountamount());
            }
            billInfoReportBean.setSpecialoffer(bill.getSpecialoffer());
            billInfoReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
            billInfoReportBean.setInvoice(bill.getInvoice());
            billInfoReportBean.setPrintflag(bill.getPrintflag());
            billInfoReportBean.setMemberno(bill.getMemberno());
            billInfoReportBean.setMembername(bill.getMembername());
            billInfoReportBean.setMemberlevel(bill.getMembertype());
            // The paying user must exist; name and number are shown.
            Userinfo ui = userinfoDao.get(bill.getPayuserid());
            billInfoReportBean.setPayuser(ui.getEpname());
            billInfoReportBean.setPayuserno(ui.getEpno());
            billInfoReportBean.setLowest(bill.getLowest());
            billInfoReportBean.setDandiscountamount(bill.getDandiscountamount());
            billInfoReportBean.setServicename(serviceName);
            billInfoReportBean.setTotalconsume(bill.getTotalconsume());
            //赋值消费金额
            billInfoReportBean.setConsume(bill.getVouchernoconsume()+bill.getConsume() + bill.getServiceamount() + bill.getTeaamount()+bill.getNoconsume());

            if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals(""))
                billInfoReportBean.setTeaname(brandparametersets.get(0).getValue3());
            else
                billInfoReportBean.setTeaname(languageDicService.getMessageSourceName("Teacharge","茶位费"));
            // Cash is the amount of a pmid 1 payment; with several such payments the last one
            // wins.
            for (Billpay billpay :
                    billpays) {
                if (billpay.getPmid()==1) {
                    billInfoReportBean.setCash(billpay.getAmount());
                }
            }
            List<Map<String,Object>> list = new ArrayList<>();
            if(bill.getDsid() != 0)
                list = getDiscount(bill.getDsid());
            List<BillInfoDishesReportBean> billInfoDishesReportBeans = new ArrayList<>();
            for (Billdetailed billdetailed : billdetaileds1) {
                if(billdetailed.getMealmark() == 2 && billdetailed.getPackageitemid() != 0)
                    billdetailed.setPackageitemid(0);
                billdetailed.setDishesname(languageDicService.baseDataTranslate("dishes",billdetailed.getDishesid(),billdetailed.getDishesname()));
                BillInfoDishesReportBean billInfoDishesReportBean = new BillInfoDishesReportBean();
                Dishes dishes = new Dishes();
                dishes = dishesDao.get(billdetailed.getDishesid());
                billInfoDishesReportBean.setRcid(billdetailed.getRcid());
                billInfoDishesReportBean.setFreeflag(billdetailed.getFreeflag());
                billInfoDishesReportBean.setFullcutflag(billdetailed.getFullcutflag());
                billInfoDishesReportBean.setDandiscountflag(billdetailed.getDandiscountflag());
                billInfoDishesReportBean.setChangnameflag(billdetailed.getChangnameflag());
                billInfoDishesReportBean.setDnid(billdetailed.getDnid());
                billInfoDishesReportBean.setPracticeid(billdetailed.getPracticeid());
                Reportcategory re = reportcategoryDao.get(billdetailed.getRcid());
                if (re != null)
                    billInfoDishesReportBean.setRcname(languageDicService.baseDataTranslate("reportcategory",re.getRcid(),re.getRcname()));
                // Discount column: an item discount wins; with a scheme whose dstype is not 2,
                // free top-level lines and any component line show 100 and others take the
                // scheme's per-dish discount; without a scheme it is 100.
                if (billdetailed.getDandiscountflag() == 1) {
                    //折扣计算了
                    billInfoDishesReportBean.setDiscount(billdetailed.getDiscount());
                }else if (bill.getDsid() != 0&& bill.getDstype()!=2){
                    if((billdetailed.getFreeflag()==1&&billdetailed.getPackageitemid() == 0)||billdetailed.getPackageitemid() != 0)
                        billInfoDishesReportBean.setDiscount(100);
                    else{
                        for(Map<String, Object> map2:list){
                            if(Objects.equals(billdetailed.getRcid(), Integer.valueOf(map2.get("rcid").toString()))&&billdetailed.getDishesid()==(int)map2.get("dishesid")){
                                billInfoDishesReportBean.setDiscount(Double.valueOf(map2.get("discount").toString()));
                            }
                        }
                    }
                } else {
                    billInfoDishesReportBean.setDiscount(100);
                }
                String danName = "";
                if (billdetailed.getDandiscountflag() == 1) {
                    //折扣计算了
                    danName += "(" + languageDicService.getMessageSourceName("DiscountSimplicity","折") + ")";
                }
                String practiceName = "";
                if(billdetailed.getPracticeid() != 0){
                    Practice practice = new Practice();
                    practice = practiceDao.get(billdetailed.getPracticeid());
                    if(practice != null){
                        practiceName = "(" + languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename())+ ")";
                    }
                }
                if (billdetailed.getDnid() != 0){
                Dictionary dic =new Dictionary();
                dic = dictionaryDao.get(billdetailed.getDnid());
                if (dic != null){
                    billInfoDishesReportBean.setDnname(languageDicService.baseDataTranslate("dictionary",dic.getDnid(),dic.getDnname()));
                }
                }
                Billbackdetailed billbackdetailed = null;
                if(billdetailed.getCount() < 0)
                    billbackdetailed = billbackdetailedDao.get(billdetailed.getBilldetailedid());
                // Renamed lines (changnameflag 1) take their name from the billdetailedtmp table;
                // returned lines look it up through the original line id stored on the return
                // record. When no tmp row exists the name is left unset.
                if(billdetailed.getChangnameflag() == 1) {
                    Billdetailedtmp billdetailedtmp = new Billdetailedtmp();
                    if(billdetailed.getCount() >= 0)
                        billdetailedtmp = billdetailedtmpDao.get(billdetailed.getBilldetailedid());
                    else
                        billdetailedtmp = billdetailedtmpDao.get(billbackdetailed.getBilldetailedinvolveid());
                    if(billdetailedtmp != null){
                        if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                            billInfoDishesReportBean.setDishesname(billdetailedtmp.getDishesname()
                                    + practiceName+danName);
                        }else {
                            billInfoDishesReportBean.setDishesname(strline + billdetailedtmp.getDishesname()
                                    + practiceName+danName);
                        }
                    }
                }else {
                    if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                        billInfoDishesReportBean.setDishesname(billdetailed.getDishesname()
                                + practiceName+danName);
                    }else{
                    billInfoDishesReportBean.setDishesname(strline  + billdetailed.getDishesname()
                            + practiceName+danName);
                    }
                }
                // Source-table and free suffixes are appended exactly as in the Billlist branch.
                if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                    if(billdetailed.getSourcetableno() != null && !billdetailed.getSourcetableno().equals("") && !billdetailed.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "("+ billdetailed.getSourcetableno() + ")");
                    }
                    if(billdetailed.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }else {
                    if(billdetailed.getSourcetableno() != null && !billdetailed.getSourcetableno().equals("") && !billdetailed.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "("+ billdetailed.getSourcetableno() + ")");
                    }
                    if(billdetailed.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }
                String remark = billdetailed.getRemark();
                Billfreedetailed billfreedetailed = null;
                // A free top-level ordinary line must have a free record, since its remark is read
                // directly.
                if(billdetailed.getMealmark() == 0 && billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0){
                    billfreedetailed = billfreedetailedDao.get(billdetailed.getBilldetailedid());
                    remark = billfreedetailed.getRemark();
                }
                // Free member lines build a free record from the member row; its waiter id later
                // decides the names shown.
                if(billdetailed.getMealmark() != 0 && billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0){
                    BilldetailedMember billdetailedMember = billdetailedMemberDao.getByUuid(billdetailed.getBilldetailedmemberuuid());
                    //创建赠送详细信息用于打印
                    billfreedetailed = new Billfreedetailed();
                    billfreedetailed.setCount(billdetailedMember.getMembernum().doubleValue());
                    try {
                        billfreedetailed.setFreetime(sdf.parse(billdetailedMember.getCtime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    billfreedetailed.setGrantepid(billdetailedMember.getAcceptuser());
                    billfreedetailed.setOgnid(billdetailed.getOgnid());
                    billfreedetailed.setRemark(billdetailedMember.getGivereason());
                    billfreedetailed.setUseepid(billdetailed.getUseepid());
                    billfreedetailed.setWaiterepid(billdetailedMember.getEpid());
                    remark = billfreedetailed.getRemark();
                }
                // Returned lines take their remark from the return record, or from the line itself
                // for member lines.
                if(billdetailed.getCount() < 0)
                    remark = billdetailed.getMealmark() == 1 ? billdetailed.getRemark():billbackdetailed.getRemark();
                billInfoDishesReportBean.setDishesno(dishes.getDishesno());
                billInfoDishesReportBean.setCount(billdetailed.getCount());
                billInfoDishesReportBean.setPrice(billdetailed.getMealmark() == 2?0:billdetailed.getPricea());
                billInfoDishesReportBean.setPricea(billdetailed.getMealmark() == 2?0:billdetailed.getPricea());
                billInfoDishesReportBean.setPriceb(billdetailed.getMealmark() == 2?0:billdetailed.getPrice());
                billInfoDishesReportBean.setSpecialOffer(billdetailed.getSpecialOffer());
                // Marks dstype 3 lines whose price differs from pricea without being free, special
                // or item-discounted.
                if(bill.getDstype() == 3 && !Objects.equals(billdetailed.getPrice(), billdetailed.getPricea()) && billdetailed.getFreeflag() == 0 && billdetailed.getSpecialOffer() == 0 && billdetailed.getDandiscountflag() != 1)
                    billInfoDishesReportBean.setIsmemberflag(1);
                Userinfo useep = new Userinfo();
                // People and time: a return record gives waiter from grantepid, user from
                // waiterepid and the return time; a free record gives both names from its waiter
                // id; otherwise the waiter is the line's user (or the shared waiter value for free
                // components) and the user is the line's waiter.
                billInfoDishesReportBean.setOrdertime(sdf.format(billdetailed.getSendtime()));
                if (billbackdetailed != null) {
                    useep = userinfoDao.get(billbackdetailed.getGrantepid());
                    billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                    billInfoDishesReportBean.setOrdertime(sdf.format(billbackdetailed.getDbacktime()));
                    useep = userinfoDao.get(billbackdetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                }else if(billfreedetailed != null){
                    useep = userinfoDao.get(billfreedetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                    billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                }else if (billfreedetailed==null&&billbackdetailed==null) {
                    //使用人
                    if(billdetailed.getFreeflag()==1&&billdetailed.getPackageitemid() != 0){
                        billInfoDishesReportBean.setWaiterepname(waiterepname);
                    }
                    else{
                        useep = userinfoDao.get(billdetailed.getUseepid());
                        billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                    }
                    //指定服务人员
                    useep = userinfoDao.get(billdetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                }
                if(StringUtils.isEmpty(billdetailed.getDeviceno()))
                    billInfoDishesReportBean.setEquipmentid("-");
                else
                    billInfoDishesReportBean.setEquipmentid(billdetailed.getDeviceno());
                // Weighed dishes prefix the remark with count and unit name, as in the Billlist
                // branch.
                if (dishes.getIsnoweighing() == 1) {
                    //计重
                    Dictionary dn = dictionaryDao.get(billdetailed.getDnid());
                    dn.setDnname(languageDicService.baseDataTranslate("dictionary", dn.getDnid(), dn.getDnname()));
                    if (StringUtils.isEmpty(remark)) {
                        remark = billdetailed.getCount() + dn.getDnname();
                    }
                    else {
                        remark = billdetailed.getCount() + dn.getDnname() + "," + remark;
                    }
                }
                billInfoDishesReportBean.setRemark(remark);
                billInfoDishesReportBean.setCzcount(billdetailed.getCzcount());
                billInfoDishesReportBean.setValuationcount(billdetailed.getValuationcount());
                billInfoDishesReportBean.setIsnoweighing(billdetailed.getIsnoweighing());
                billInfoDishesReportBean.setPackageflag(billdetailed.getPackageflag());
                billInfoDishesReportBean.setPackagezfflag(billdetailed.getPackagezfflag());
                billInfoDishesReportBean.setBilldetailedid(billdetailed.getBilldetailedid());
                billInfoDishesReportBean.setPackageitemid(billdetailed.getPackageitemid());
                if(bill.getMemberpriceflag() == 1 || billdetailed.getSpecialOffer() == 1){
                    billInfoDishesReportBean.setMemberprice(billdetailed.getPrice());
                }
                // Practice amount precedence matches the Billlist branch: package sum, then own
                // add-on, then practice override.
                if(billdetailed.getPackageflag() == 1){
                    billInfoDishesReportBean.setPracticeamount(billdetailedDao.getRpjiajiaamount(billdetailed.getBilldetailedid()));//若为套餐主品，则加价金额需累加
                }
                if(billdetailed.getPackageitemid() != 0 && billdetailed.getPackagezfflag() == 2 && billdetailed.getMealmark()!=2){
                    billInfoDishesReportBean.setPracticeamount(billdetailed.getRpjiajiaamount());
                    billInfoDishesReportBean.setRpjiajiaamount(billdetailed.getRpjiajiaamount());
                }
                if (billdetailed.getPracticeid() != 0) {
                    Practice practice=practiceDao.get(billdetailed.getPracticeid());
                    if (practice != null) {
                        billInfoDishesReportBean.setPracticename(languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename()));
                        billInfoDishesReportBean.setPracticeamount(billdetailed.getPackagezfflag() == 1?0:billdetailed.getPracticeamount());
                    } else {
                        billInfoDishesReportBean.setPracticename("");
                    }
                } else {
                    billInfoDishesReportBean.setPracticename("");
                }
                //若为称重品项，且估重为0，则价格均为0
                if(billdetailed.getPackageflag() != 1 && billdetailed.getPackageitemid() == 0 && billdetailed.getIsnoweighing() == 1 && billdetailed.getCzcount() == 0) {
                    billInfoDishesReportBean.setPracticeamount(0);
                    billInfoDishesReportBean.setPrice(0);
                    billInfoDishesReportBean.setMemberprice(0);
                }
                // Preferential texts follow the same case order and formulas as the Billlist
                // branch, with czcount for weighed lines.
                if(billdetailed.getMealmark() != 2) {
                    if(billdetailed.getIsnoweighing() == 0) {
                        if (billdetailed.getFreeflag() == 1) {
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(billdetailed.getRpjiajiaamount(),billdetailed.getCount())):(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getCount())));
                        }else if(billdetailed.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                        }else if(billdetailed.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCount())));
                        }else if(bill.getDstype() != 3 && billdetailed.getDandiscountflag() != 1 && !Objects.equals(billdetailed.getPricea(), billdetailed.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCount())));
                        }else if(bill.getDstype() == 3 && billdetailed.getDandiscountflag() != 1 && !Objects.equals(billdetailed.getPricea(), billdetailed.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCount()))));
                        }else if(billdetailed.getDiscount() != 100){
                            if(bill.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCount()))));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCount()))));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                            }
                        }else if(billdetailed.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(),billdetailed.getBuyagaindiscount()), 100)), billdetailed.getCount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }else {
                        if(billdetailed.getFreeflag() == 1){
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                        }else if(billdetailed.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                        }else if(billdetailed.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCzcount())));
                        }else if(bill.getDstype() != 3 && billdetailed.getDandiscountflag() != 1 && !Objects.equals(billdetailed.getPricea(), billdetailed.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCzcount())));
                        }else if(bill.getDstype() == 3 && billdetailed.getDandiscountflag() != 1 && !Objects.equals(billdetailed.getPricea(), billdetailed.getPrice())){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCzcount())));
                        }else if(billdetailed.getDiscount() != 100){
                            if(bill.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCzcount())));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCzcount())));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                            }
                        }else if(billdetailed.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(),billdetailed.getBuyagaindiscount()), 100)), billdetailed.getCzcount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }
                }
                // Texts whose amount after the full-width colon is 0 are cleared.
                if(billInfoDishesReportBean.getPreferentialdishes()!= null && !"".equals(billInfoDishesReportBean.getPreferentialdishes())) {
                    String[] strings = billInfoDishesReportBean.getPreferentialdishes().split("：");
                    if(Double.parseDouble(strings[1]) == 0){
                        billInfoDishesReportBean.setPreferentialdishes("");
                    }
                }
                if(billInfoDishesReportBean.getPreferentialpractice()!= null && !"".equals(billInfoDishesReportBean.getPreferentialpractice())) {
                    String[] strings = billInfoDishesReportBean.getPreferentialpractice().split("：");
                    if(Double.parseDouble(strings[1]) == 0){
                        billInfoDishesReportBean.setPreferentialpractice("");
                    }
                }
                billInfoDishesReportBeans.add(billInfoDishesReportBean);
            }
            billInfoReportBean.setDishescount(ComputeUtil.sub(bill.getConsume(), bill.getPacking()));
            // Payments are reloaded here; the list read earlier was used only for the cash amount.
            billpays = billpayDao.getByBillid(bill.getBillid());
            billInfoReportBean.setList(billInfoDishesReportBeans);
            List<Billpay> bpList = new ArrayList<>();
            for (Billpay billpay :
                    billpays) {
                billpay.setPmname(languageDicService.baseDataTranslate("payment",billpay.getPmid(),billpay.getPmname()));
                // Zero-amount payments without a member number are hidden when the bill has total
                // consumption; memberno must be non-null for this check.
                if (bill.getTotalconsume() != 0 && billpay.getAmount() == 0 && billpay.getMemberno().equals("")) {
                    continue;
                } else {
                    // pmid 9 is reported as 1 and pmid 10 as 2 on the returned payment list.
                    if (billpay.getPmid() == 9) {
                        billpay.setPmid(1);
                    } else if (billpay.getPmid() == 10) {
                        billpay.setPmid(2);
                    }
                    bpList.add(billpay);
                }
            }
            billInfoReportBean.setBillpays(bpList);
            billInfoReportBean.setInvoiceheader(bill.getInvoiceheader());
            billInfoReportBean.setGrantinvoice(String.format("%.2f",bill.getGrantinvoice()));
            billInfoReportBean.setNsrsbh(bill.getNsrsbh());
            billInfoReportBean.setSource(bill.getSource());
            billInfoReportBean.setNotype(bill.getNotype());
            resultList.add(billInfoReportBean);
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


    /**
     * Turns the dishes of a discount scheme into maps keyed rcid, dishesid and discount, which
     * both branches of getBillInfoReport scan to find a line's discount.
     */
    private List<Map<String, Object>> getDiscount(int dsid){
        List<Map<String, Object>> list=new ArrayList<>();
        List<Ogndiscountschemedishes> ogndiscountschemedishess=new ArrayList<>();
        ogndiscountschemedishess=ogndiscountschemedishesDao.getByOgndiscountschemeid(dsid);

        for (Ogndiscountschemedishes ogndiscountschemedishes:ogndiscountschemedishess) {
            Map<String, Object> map=new HashMap<>();
            map.put("rcid",ogndiscountschemedishes.getRcid());
            map.put("dishesid",ogndiscountschemedishes.getDishesid());
            map.put("discount",ogndiscountschemedishes.getDiscount());
            list.add(map);
        }
        return list;
    }


    //退菜给予处理
    public List<Billdetailed> getDishesDataForPrinterinfo(List<Billdetailed> dishesList){
        if(dishesList==null||dishesList.size()==0){
            return dishesList;
        }else{
            //通过inid去查询之前的数量
            List<Billbackdetailed> billbackdetaileds=new ArrayList<>();
            billbackdetaileds=billbackdetailedDao.getByBilldetailedinvolveid1(dishesList);
            for (Billbackdetailed billbackdetailed:billbackdetaileds
                    ) {
                for (Billdetailed entity:dishesList
                        ) {
                    if(Objects.equals(entity.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid())){
                        entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
                        entity.setCzcount(ComputeUtil.add(entity.getCzcount(),billbackdetailed.getCzcount(),3));
                    }
                }

            }
        }
        return dishesList;
    }

    /**
     * Prints the dish sales report: rows come from getSaleReportList, and one print task is
     * inserted for each matching printer device registered for the caller's IP.
     */
    public Map<String, Object> dishesReportPrint(SaleReportReq saleReportReq) {
        Map<String, Object> resultMap = new HashMap<>();

        List<SaleReportBean> resultList = this.getSaleReportList(saleReportReq);// 获取销售日报报表打印数据打印服务


        Printerinfo printerinfo = new Printerinfo();
        HeadData headData = new HeadData();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        // printtype picks the print item type and bill type ids passed to the lookup (one id for
        // the wide format and one for the 58 format); any value other than 1 or 2 uses the third
        // pair.
        if(saleReportReq.getPrinttype()==1){
            map.put("pitguid", "1");
            map.put("pibguid", "11");
            map.put("pibguid58", "51");
        }else if(saleReportReq.getPrinttype()==2){
            map.put("pitguid", "1");
            map.put("pibguid", "19");
            map.put("pibguid58", "59");
        }else{
            map.put("pitguid", "1");
            map.put("pibguid", "20");
            map.put("pibguid58", "60");
        }

        // With no rows the method returns code "1" and a no-printable-data message before any
        // printer lookup.
        if (resultList==null||resultList.size()==0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Noprintabledata", null);
            }});
            return resultMap;
        }

        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {//销售汇总打印，只需要打印票据即可
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), saleReportReq.getComputerip());
            // Only printer devices whose localorremoteflag is 1 receive the task.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {//只打印本地位置打印机
                Language language = new Language();
                language = languageDao.getLanguageByid(printerdevice.getLangid());
                // A printer without a known language falls back to language id 1 with zh/CN.
                if (language == null) {
                    language = new Language();
                    language.setCountry("CN");
                    language.setLanguage("zh");
                    language.setLanguageid(1);//根据id查不到语言类型给默认语言
                }

                // The first organization row supplies the hotel name; the query must return at
                // least one row.
                Organizations organizations = (Organizations) organizationsDao.getAll().get(0);
                // One Printerinfo and one HeadData instance are reused for every printer; each
                // iteration overwrites their fields before the insert.
                printerinfo.setPdguid(printerdevice.getPdguid());
                // An empty or null backup printer id is replaced by a constant GUID string.
                printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype()); //设置切纸类型
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);//任务状态默认为未打印
                printerinfo.setCreatedate(new Date());

                headData.setGuid("");
                headData.setBlname("");//设置单号
                headData.setTableno("");//设置台号
                headData.setTablename("");
                headData.setTime(sf.format(new Date())); // 设置当前打印时间
                headData.setEpno("");//设置员工呼号
                headData.setEpname("");//设置员工名称
                headData.setTaskname(printService.translateString(printerdevicetypebill.getPitaliasname(),language));
                headData.setPostagename(printService.translateString(printerdevicetypebill.getPibaliasname(),language));
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setMemberinfo("");
                headData.setPayinfo("");
                headData.setHotelname(organizations.getOgnname());
                headData.setHoteltel("");
                headData.setHoteladdress("");
                headData.setCloseshiftinfo("");

                // The remark line shows nothing for Billlist reports, today's date for types 1 and
                // 2, and "start--end" otherwise.
                if(saleReportReq.getBilltype() != null && saleReportReq.getBilltype()==0){
                    headData.setZdremark("");
                }else if(saleReportReq.getType()==1 || saleReportReq.getType()==2){
                    SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
                    headData.setZdremark(sp.format(new Date()));
                }else{
                    headData.setZdremark(saleReportReq.getStarttime()+"--"+saleReportReq.getEndtime());
                }

                List<DishesData> dishesDatas = new ArrayList<>();
                // All three printtype branches make the same call; the printer's paper type
                // chooses the layout.
                if(saleReportReq.getPrinttype()==1){
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }else if(saleReportReq.getPrinttype()==2){
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }else{
                    dishesDatas = printService.dishesReportPrint(language, resultList,printerdevice.getPapertype());
                }
                // Printers for which no dish data is produced get no task.
                if (dishesDatas==null||dishesDatas.size()==0) {
                    continue;
                }
                ObjectMapper mapper = new ObjectMapper();
                try {

                    // Header labels are translated into the printer's language before
                    // serialisation, and both header and dishes are stored as JSON; a JSON error
                    // only prints the stack trace and the insert still runs.
                    translateheadata(headData, language);

                    printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                    printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                printerinfoDao.insert(printerinfo); // 销售日报插入打印任务表
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});


        return resultMap;
    }





    // HeadData的标签翻译
    void translateheadata(HeadData headData, Language language) {
        headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
        headData.setStrOperator(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Operator:"));
        headData.setStrNumberofguests(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:"));
        headData.setStrTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Time:"));
        headData.setStrPrinter(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printer:"));
        headData.setStrSerialnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serialnumber:"));
        headData.setStrShiftreport(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftreport"));
        headData.setStrOperationincomesummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationincomesummary***"));
        headData.setStrOperationdiscountSummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***OperationdiscountSummary***"));
        headData.setStrOperationreceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrRechargereceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Rechargereceivedamountsummary***"));
        headData.setStrPaymentmethodsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Paymentmethodsummary***"));
        headData.setStrSignatureofthecashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofthecashier:"));
        headData.setStrReceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
        headData.setStrPayer(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payer:"));
        headData.setStrCollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Collector:"));
        headData.setStrCashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
        headData.setStrShift(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
        headData.setStrReservefund(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
        headData.setStrMergeinto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mergeinto"));
        headData.setStrChangeto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Changeto"));
        headData.setStrBanknotescollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Banknotescollector:"));
        headData.setStrWithdrawlargesumbanknote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Withdrawlargesumbanknote:"));
        headData.setStrSignatureofbanknotecollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofbanknotecollector:"));
        headData.setStrTransferto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Transferto"));
        headData.setStrDateofinquiry(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofinquiry:"));
        headData.setStrPrintTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
        headData.setStrDateofstatistics(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofstatistics:"));
        headData.setStrHaveanicemeal(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Haveanicemeal!"));
        headData.setStrPhone(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone:"));
        headData.setStrAddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Address:"));
        headData.setStrMemberconsumptionconfirmation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberconsumptionconfirmation"));
        headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationnumber:"));
        headData.setStrBillnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));
        headData.setStrHandoversummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handoversummary"));
        headData.setStrAttandent(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Attandent:"));
        headData.setStrOpentabletime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Opentabletime:"));
        headData.setStrCheckouttime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Checkouttime:"));
        headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption:"));
        headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivableamount"));
        headData.setStrTotalreceivables(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivables:"));
        headData.setStrScanQRcodeforinvoicing(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ScanQRcodeforinvoicing"));
        headData.setStrNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Number"));
        headData.setStrDishname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"));
        headData.setStrQuantity(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"));
        headData.setStrUnitprice(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"));
        headData.setStrAmount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
        headData.setStrCheckoutbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Checkoutbill"));
        headData.setStrOrdermethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordermethod:"));
        headData.setStrOrdernumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordernumber:"));
        headData.setStrThirdpartyplatformorderID(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Third-partyplatformorderID:"));
        headData.setStrContact(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact:"));
        headData.setStrContactnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contactnumber:"));
        headData.setStrDeliveryaddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Deliveryaddress:"));
        headData.setStrInvoiceInformation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "InvoiceInformation:"));
        headData.setStrTaxpayerIdentificationNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TaxpayerIdentificationNumber:"));
        headData.setStrOrdertime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordertime:"));
        headData.setStrExpectingdeliverytime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-deliverytime:"));
        headData.setStrNotes(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Notes:"));
        headData.setStrServiceline(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serviceline:"));
        headData.setStrHoteladdress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Hoteladdress:"));
        headData.setStrDiscount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discount"));
        headData.setStrTotalreceivedamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount"));
        headData.setStrPaymentmethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
        headData.setStrOperationDistrict(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OperationDistrict:"));
        headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealsection"));
        headData.setStrPresettlementtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-settlementtime:"));

        headData.setStrTasktypename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tasktypename"));
        headData.setStrReceiptname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receiptname"));
        headData.setStrPrinternumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printernumber:"));
        headData.setStrPrintercode(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printercode:"));
        headData.setStrPayableamounts(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payableamounts"));
        headData.setStrCustomerbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Customerbill"));

    }


    /**
     * 营业收入及毛利分析表
     */
    public Map<String, Object> getBusinessIncome(BusinessIncomeReq businessIncomeReq) {
        Map<String, Object> resultMap = new HashMap<>();
        List<BusinessIncomeBean> list = new ArrayList<>();
        BusinessIncomeBean businessIncomeBean = new BusinessIncomeBean();

        List<BusinessIncomeBean1> list1 = new ArrayList<>();
        List<BusinessIncomeBean1> list2 = new ArrayList<>();
        List<BusinessIncomeBean1> list3 = new ArrayList<>();
        List<BusinessIncomeBean2> list4 = new ArrayList<>();
        Map<String, Object> searchMap = new HashMap<>();
        Ognperiodscheme ognperiodscheme = new Ognperiodscheme();
        List<Organizations> orgList = new ArrayList<>();
        orgList = organizationsDao.getAll();
        // Uses the first organization and its first period scheme; both queries must return rows.
        ognperiodscheme = (Ognperiodscheme) ognperiodschemeDao.getByOgnid(orgList.get(0).getOgnid()).get(0);
        Periodschemetime periodschemetime = new Periodschemetime();
        periodschemetime = periodschemetimeDao.get(ognperiodscheme.getPstid());
        int ptids = 0;
        int ptidss = 0;
        // The loop checks period flags 1 to 4 and the line after it checks flag 5, so every
        // enabled flag among five is counted. Example: flags 1,1,0,1,0 give 3.
        if (businessIncomeReq.getPtids() == null || businessIncomeReq.getPtids().size() == 0) {
            // no period selected: count every enabled period
            while (true) {
                if (ptids == 0) {
                    ptids++;
                    if (periodschemetime.getIsnoenable() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 1) {
                    ptids++;
                    if (periodschemetime.getIsnoenable2() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 2) {
                    ptids++;
                    if (periodschemetime.getIsnoenable3() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 3) {
                    ptids++;
                    if (periodschemetime.getIsnoenable4() == 1) {
                        ptidss++;
                    }
                } else {
                    break;
                }
            }
            ptids++;
            if (periodschemetime.getIsnoenable5() == 1) {
                ptidss++;
            }
        } else {
            // Selected period ids 1 to 4 check their own flag, any other id checks flag 5, and a
            // repeated id is counted again.
            for (Integer ptid : businessIncomeReq.getPtids()) {
                if (ptid == 1) {
                    if (periodschemetime.getIsnoenable() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 2) {
                    if (periodschemetime.getIsnoenable2() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 3) {
                    if (periodschemetime.getIsnoenable3() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 4) {
                    if (periodschemetime.getIsnoenable4() == 1) {
                        ptidss++;
                    }
                } else {
                    if (periodschemetime.getIsnoenable5() == 1) {
                        ptidss++;
                    }
                }
            }
        }
        int tables = 0;
        int members = 0;
        searchMap.put("isbusinessdaily", 1);
        searchMap.put("businesstype", businessIncomeReq.getBusinesstype());
        searchMap.put("querymode", businessIncomeReq.getQuerymode());
        // searchType 0 means the current business date; otherwise beginTime and endTime form the
        // range.
        if (businessIncomeReq.getSearchType() == 0 ) {
            searchMap.put("date", carryOverDateService.getDate(3));
            searchMap.put("blids", businessIncomeReq.getBlids());
            searchMap.put("ptids", businessIncomeReq.getPtids());

            // getList3 writes type 1 and chgtype 1 into searchMap and getList2 then writes type 0,
            // so the capacity and count queries after them receive type 0 and chgtype 1.
            Map<String, Object> list1Map = getList1(searchMap);
            Map<String, Object> list3Map = getList3(searchMap);

            list1 = (List<BusinessIncomeBean1>) list1Map.get("list");
            list2 = getList2(searchMap);
            list3 = (List<BusinessIncomeBean1>) list3Map.get("list");
            Map<String, Object>  map= tableDao.getTableCountForPercent(searchMap);
            tables= Integer.valueOf(map.get("tablesNum").toString());
            members=Integer.valueOf(map.get("membersNum").toString());
            // Capacity is tables × enabled periods. Example: 20 tables and 3 periods give 60.
            tables=tables*ptidss;
            members=members*ptidss;

        }else {
            String beginTime = businessIncomeReq.getBeginTime();
            String endTime = businessIncomeReq.getEndTime();
            searchMap.put("beginTime", beginTime);
            searchMap.put("endTime", endTime);
            searchMap.put("blids", businessIncomeReq.getBlids());
            searchMap.put("ptids", businessIncomeReq.getPtids());
            Map<String, Object> list1Map = getList1(searchMap);
            Map<String, Object> list3Map = getList3(searchMap);
            list1 = (List<BusinessIncomeBean1>) list1Map.get("list");
            list2 = getList2(searchMap);
            list3 = (List<BusinessIncomeBean1>) list3Map.get("list");
            Map<String, Object>  map= tableDao.getTableCountForPercent(searchMap);
            tables= Integer.valueOf(map.get("tablesNum").toString());
            members=Integer.valueOf(map.get("membersNum").toString());
            tables=tables*ptidss;
            members=members*ptidss;
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            long nd = 1000 * 24 * 60 * 60;
            try {
                // The range is counted inclusively. Example: start and end one day apart give 2
                // days, so 60 becomes 120. On a parse error capacity is not multiplied by days.
                long diff = sd.parse(endTime).getTime() - sd.parse(beginTime).getTime();
                long day = diff / nd + 1;
                tables = (int) (tables * day);
                members = (int) (members * day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        double tableNum=0;
        double memerNum=0;

        Map<String, Object> map = new HashMap<>();
        map=billDao.getOpenTablesAndMembers(searchMap);

        Map<String, Object> map3 = new HashMap<>();
        map3=billshiftDao.getSaleOrRealPrice(searchMap);
        Map<String, Object> map4 = new HashMap<>();
        map4=billDao.getCheckOutTablesMembers(searchMap);
        Map<String, Object> shareMap = new HashMap<>();

            // Members seated at shared tables are added to the member count.
            shareMap = billDao.getShareTableMemberByTableid(searchMap);

        tableNum  =Double.valueOf(map.get("tableNum").toString());
        memerNum = Double.valueOf(map.get("memberNum").toString())+Double.valueOf(shareMap.get("memberNum").toString());
        BusinessIncomeBean2 businessIncomeBean2 = new BusinessIncomeBean2();
        businessIncomeBean2.setTablesCount(Integer.parseInt(map4.get("checkOutTables").toString()));
        // Occupancy is opened tables ÷ capacity × 100, rounded to two places, and 0 when capacity
        // is 0. Example: 45 of 120 gives 37.5.
        businessIncomeBean2.setTablesPercent(tables==0?0: Double.valueOf(String.format("%.2f", tableNum / tables*100)));
        businessIncomeBean2.setTablesAverage(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("tableSalePrice").toString()))));
        businessIncomeBean2.setTablesReal(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("tableRealPrice").toString()))));
        businessIncomeBean2.setMembersCount(Integer.parseInt(map4.get("checkOutMembers").toString()));
        businessIncomeBean2.setMembersPercent(members==0?0: Double.valueOf(String.format("%.2f", memerNum / members*100)));
        businessIncomeBean2.setMembersAverage(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("memberSalePrice").toString()))));
        businessIncomeBean2.setMembersReal(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("memberRealPrice").toString()))));
        list4.add(businessIncomeBean2);

        businessIncomeBean.setList1(list1);
        businessIncomeBean.setList2(list2);
        businessIncomeBean.setList3(list3);
        businessIncomeBean.setList4(list4);
        list.add(businessIncomeBean);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", list);
        return resultMap;
    }

    /**
     * 营业收入及毛利分析之营业收入报表
     */
    public Map<String, Object> getList1(Map<String,Object> searchMap) {
        String teaName= languageDicService.getMessageSourceName("Teacharge","茶位费");
        String serviceName= languageDicService.getMessageSourceName("Servicecharge","服务费");
        // Tea and service labels are overridden by the first brand parameter row's value3 and
        // value4 when non-empty.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0) {
            if (brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
                teaName = brandparametersets.get(0).getValue3();
            }
        }
        if (brandparametersets != null && brandparametersets.size() != 0) {
            if (brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
                serviceName = brandparametersets.get(0).getValue4();
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        double totalAmount = 0;
        List<BusinessIncomeBean1> bean1s = new ArrayList<>();
        List<Map<String, Object>> list1Map = new ArrayList<>();
        list1Map = billDao.getBillSaleByRcid(searchMap);
        for (Map<String, Object> map : list1Map) {
            // Category amounts must come back as Double values, because the map values are cast
            // directly.
            double totalPricea = (double) map.get("totalPricea");
            totalAmount += totalPricea;
        }
        Map<String, Object> list1map1 = new HashMap<>();
        list1map1 = billDao.getBillConsumeSaleByRcid(searchMap);

        double  teaAmount= (double) list1map1.get("teaamount");
        double serviceAmount=(double) list1map1.get("serviceamount");
        double noconsme=(double) list1map1.get("noconsume");
        int teaAmountCount= Integer.valueOf(list1map1.get("teaAmountCount").toString());
        int serviceAmountCount= Integer.valueOf(list1map1.get("serviceAmountCount").toString());
        int noconsumeAmountCount= Integer.valueOf(list1map1.get("noconsumeAmountCount").toString());
        double packing= (double) list1map1.get("packing");
        Map<String, Object> memMap = membergradeDao.getBusinessdayInfo(searchMap);
        totalAmount += teaAmount;
        totalAmount += serviceAmount;
        totalAmount += noconsme ;
        totalAmount += packing ;
        // Stored before the upgrade fee is added, so callers reading "total" get the amount
        // without it.
        resultMap.put("total", totalAmount);
        // memMap must be non-null with an amount entry, because it is read here unconditionally.
        totalAmount += Double.parseDouble(memMap.get("amount").toString());
        for (Map map : list1Map) {
            BusinessIncomeBean1 model = new BusinessIncomeBean1();
            double totalPricea=(double) map.get("totalPricea");
            double totalPrice=(double) map.get("totalPrice");
            int count=Integer.valueOf(map.get("count").toString());
            String rcname= languageDicService.baseDataTranslate("reportcategory",Integer.parseInt(map.get("rcid").toString()), map.get("rcname").toString());
            model.setProject(rcname);
            model.setFrequency(count);
            model.setAmount(String.format("%.2f", totalPricea));
            model.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", totalPricea / totalAmount * 100)));
            // The price difference per category is original minus actual sale amount.
            model.setPricediff(String.format("%.2f", totalPricea-totalPrice));
            bean1s.add(model);
        }
        BusinessIncomeBean1 model = new BusinessIncomeBean1();
        model.setProject(teaName);
        model.setFrequency(teaAmountCount);
        model.setAmount(String.format("%.2f", teaAmount));
        model.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", teaAmount/ totalAmount * 100)));
        bean1s.add(model);
        BusinessIncomeBean1 model1 = new BusinessIncomeBean1();
        model1.setProject(serviceName);
        model1.setFrequency(serviceAmountCount);
        model1.setAmount(String.format("%.2f", serviceAmount));
        model1.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", serviceAmount/ totalAmount * 100)));
        bean1s.add(model1);
        BusinessIncomeBean1 model2 = new BusinessIncomeBean1();
        model2.setProject(languageDicService.getMessageSourceName("Non-operatingincome","营业外收入"));
        model2.setFrequency(noconsumeAmountCount);
        model2.setAmount(String.format("%.2f", noconsme));
        model2.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", noconsme/ totalAmount * 100)));
        bean1s.add(model2);
        Configure configure = cacheService.getConfigure();
        // The upgrade-fee row is added when there is no configuration, when multilingual is not 1,
        // or when memMap has entries (&& binds tighter than ||).
        if (configure==null||configure.getMultilingual()!=1||memMap != null && memMap.size() > 0){
            BusinessIncomeBean1 model3 = new BusinessIncomeBean1();
            model3.setProject(languageDicService.getMessageSourceName("Membercardupgradefee","会员卡升级费"));
            model3.setFrequency(Integer.parseInt(memMap.get("frequency").toString()));
            model3.setAmount(memMap.get("amount").toString());
            model3.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", Double.parseDouble(memMap.get("amount").toString()) / totalAmount * 100)));
            bean1s.add(model3);
        }
        BusinessIncomeBean1 model4 = new BusinessIncomeBean1();
        model4.setProject(languageDicService.getMessageSourceName("Packingcharges","包装费"));
        // The packing row always reports a frequency of 1.
        model4.setFrequency(1);
        model4.setAmount(String.format("%.2f", packing));
        model4.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", packing/ totalAmount * 100)));
        bean1s.add(model4);

        // trim rounding overflow so the percentages never exceed 100
        double percent = 0;
        // Example: percentages 33.34, 33.33 and 33.34 reach 100.01 at the third row, which becomes
        // 33.33.
        for (BusinessIncomeBean1 businessIncomeBean1 : bean1s) {
            percent += businessIncomeBean1.getPercent();
            if (percent > 100) {
                businessIncomeBean1.setPercent(ComputeUtil.add(businessIncomeBean1.getPercent(), ComputeUtil.sub(100.0, percent)));
                break;
            }
        }
        resultMap.put("list", bean1s);
        return resultMap;
    }

	/*
	 * Report-building methods: income breakdowns by discount and payment type,
	 * and the generation of the daily business bill query for a date range.
	 */

	public List<BusinessIncomeBean1> getList2(Map<String, Object> searchMap) {
		double totalAmount = 0;
		List<BusinessIncomeBean1> bean1s = new ArrayList<BusinessIncomeBean1>();
		Map<String, Object> map = new HashMap<>();
		map = billDao.getDiscountForPosReport(searchMap);

		// Each value is cast to double, so the query must return Double values for these keys.
		totalAmount += (double) map.get("pricediffAmount") ;// 会员优惠
		totalAmount += (double) map.get("freeAmount") ;// 赠送
		totalAmount += (double) map.get("discountAmount1") ;// 订单折扣
		totalAmount += (double) map.get("discountAmount2") ;// 满减优惠
		totalAmount += (double) map.get("dandiscountAmount") ;// 单品折扣
		totalAmount += (double) map.get("changeAmount") ;// 抹零
		totalAmount += (double) map.get("specialoffer") ;// 特价优惠
		totalAmount += (double) map.get("buyAgainAmount") ;// 再买优惠

		List<Map<String, Object>> map1 = new ArrayList<>();
		// This writes type 0 into the caller's searchMap, which getBusinessIncome later reuses for
		// its other queries.
		searchMap.put("type", 0);
		map1 = billpayDao.selectCouponForPosReport(searchMap);
		if(map1==null){
			map1=new ArrayList<>();
		}

		// Coupon discount amounts join the total so that payment rows and fixed rows share one
		// denominator.
		for (Map<String, Object> map2 : map1) {
			if (map2.get("storedOrfreeamount") != null) {
				totalAmount+=(double)map2.get("storedOrfreeamount");
			}

		}

		/********* 汇总优惠 */
		BusinessIncomeBean1 model = new BusinessIncomeBean1();
		// The fixed rows appear in this order even when their amount is 0; String.format("%.2f")
		// needs the map value to be a floating type.
		model.setProject(languageDicService.getMessageSourceName("Memberdiscount","会员优惠"));
		model.setFrequency(Integer.valueOf(map.get("pricediffAmount_count").toString()));
		model.setAmount(String.format("%.2f", map.get("pricediffAmount")));
		model.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("pricediffAmount") / totalAmount * 100)));
		bean1s.add(model);
		BusinessIncomeBean1 model1 = new BusinessIncomeBean1();
		model1.setProject(languageDicService.getMessageSourceName("Gift","赠送"));
		model1.setFrequency(Integer.valueOf(map.get("freeAmount_count").toString()));
		model1.setAmount(String.format("%.2f", map.get("freeAmount")));
		model1.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("freeAmount") / totalAmount * 100)));
		bean1s.add(model1);

		BusinessIncomeBean1 model22 = new BusinessIncomeBean1();
		model22.setProject(languageDicService.getMessageSourceName("Fullreductionoffer","满减优惠"));
		model22.setFrequency(Integer.valueOf(map.get("discountAmount2_count").toString()));
		model22.setAmount(String.format("%.2f", map.get("discountAmount2")));
		model22.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("discountAmount2") / totalAmount * 100)));
		bean1s.add(model22);

		BusinessIncomeBean1 model21 = new BusinessIncomeBean1();
		model21.setProject(languageDicService.getMessageSourceName("Specialoffer","特价优惠"));
		model21.setFrequency(Integer.valueOf(map.get("specialoffer_count").toString()));
		model21.setAmount(String.format("%.2f", map.get("specialoffer")));
		model21.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("specialoffer") / totalAmount * 100)));
		bean1s.add(model21);

		BusinessIncomeBean1 model2 = new BusinessIncomeBean1();
		model2.setProject(languageDicService.getMessageSourceName("Orderdiscount","订单折扣"));
		model2.setFrequency(Integer.valueOf(map.get("discountAmount1_count").toString()));
		model2.setAmount(String.format("%.2f", map.get("discountAmount1")));
		model2.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("discountAmount1") / totalAmount * 100)));
		bean1s.add(model2);
		BusinessIncomeBean1 model3 = new BusinessIncomeBean1();
		model3.setProject(languageDicService.getMessageSourceName("Singleproductdiscount","单品折扣"));
		model3.setFrequency(Integer.valueOf(map.get("dandiscountAmount_count").toString()));
		model3.setAmount(String.format("%.2f", map.get("dandiscountAmount")));
		model3.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("dandiscountAmount") / totalAmount * 100)));
		bean1s.add(model3);
		BusinessIncomeBean1 model4 = new BusinessIncomeBean1();
		model4.setProject(languageDicService.getMessageSourceName("Wipezero","抹零"));
		model4.setFrequency(Integer.valueOf(map.get("changeAmount_count").toString()));
		model4.setAmount(String.format("%.2f", map.get("changeAmount")));
		model4.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("changeAmount") / totalAmount * 100)));
		bean1s.add(model4);
		BusinessIncomeBean1 model5 = new BusinessIncomeBean1();
		model5.setProject(languageDicService.getMessageSourceName("Buyingpreferences","再买优惠"));
		model5.setFrequency(Integer.valueOf(map.get("buyAgainAmount_count").toString()));
		model5.setAmount(String.format("%.2f", map.get("buyAgainAmount")));
		model5.setPercent(totalAmount == 0 ? 0 : Double.valueOf(String.format("%.2f", (double)map.get("buyAgainAmount") / totalAmount * 100)));
		bean1s.add(model5);

		/********* 支付优惠 */
		for (Map<String, Object> map2 : map1) {
			BusinessIncomeBean1 modelN = new BusinessIncomeBean1();
			double amount=map2.get("storedOrfreeamount")==null?0.0:(double)map2.get("storedOrfreeamount");
			String pmname = map2.get("pmname") == null ? "" : map2.get("pmname").toString();
			pmname= languageDicService.baseDataTranslate("payment",Integer.parseInt(map2.get("pmid").toString()),pmname);
			if (((Integer) map2.get("pmtype")) != 4 && ((Integer) map2.get("pmid")) != 1) {
				if (((Integer) map2.get("pmid")) == 1003) {
					pmname += languageDicService.getMessageSourceName("Preferential","优惠");
				} else {
					double shishoupercent = map2.get("shishoupercent") == null ? 100 : Double.parseDouble(map2.get("shishoupercent").toString());
					if (Integer.parseInt(map2.get("paymode").toString()) == 1) {
						if(shishoupercent!=100){
							pmname += languageDicService.getMessageSourceName("Preferential","优惠");
						}
					}
				}
			}else{
				if (amount != 0) {
					pmname += languageDicService.getMessageSourceName("Preferential","优惠");
				}
			}
			if (amount == 0) {
				continue;
			}
			modelN.setProject(pmname);
			modelN.setFrequency(Integer.valueOf(map2.get("freecount").toString()));
			modelN.setAmount(String.format("%.2f", amount));
			modelN.setPercent(totalAmount == 0 ? 0
					: Double.valueOf(String.format("%.2f", amount / totalAmount * 100)));
			bean1s.add(modelN);
		}

		return bean1s;
	}

	/**
	 * Builds received-amount rows per payment method from coupon payments (type 1) merged with
	 * membership business-day amounts, each with its share of the combined total, and returns the
	 * rows with that total.
	 */
	public Map<String,Object> getList3(Map<String, Object> searchMap) {
		Map<String,Object> resultMap=new HashMap<>();
		double totalAmount = 0;
		List<BusinessIncomeBean1> bean1s = new ArrayList<BusinessIncomeBean1>();

		List<Map<String, Object>> map1 = new ArrayList<>();
		// This writes type 1 and chgtype 1 into the caller's searchMap.
		searchMap.put("type", 1);
		map1 = billpayDao.selectCouponForPosReport(searchMap);
		searchMap.put("chgtype",1);
		List<Map<String, Object>> mapList = membergradeDao.getBusinessdayInfoGPpmtype(searchMap);
		List<Map<String, Object>> list=new ArrayList<>();

		if(map1==null){
			map1 = new ArrayList<>();
		}

		for (Map<String, Object> map2 : map1) {
			map2.put("pmname",languageDicService.baseDataTranslate("payment",Integer.parseInt(map2.get("pmid").toString()),
					map2.get("pmname") == null ? "" : map2.get("pmname").toString()));
			totalAmount += (double)map2.get("storedOrfreeamount");
		}

		// Merge the per-payment-type business-day amounts into the coupon rows
		if(mapList!=null&&mapList.size()>0){
			// A membership row with a matching pmid is merged into the first coupon row of that
			// pmid: amount, storedpay and paycount are summed into a new map that replaces it.
			// Without a match the membership row becomes a new payment row. Example: coupon amount
			// 100 plus membership amount 50 gives 150.
			for (Map<String, Object> map : mapList) {
				list = map1.stream().filter(i -> i.get("pmid").toString().equals(map.get("pmid").toString())).collect(Collectors.toList());
				if(list!=null&&list.size()>0){
					totalAmount+=Double.parseDouble(map.get("amount").toString());
					map1.remove(list.get(0));
					list.get(0).put("storedOrfreeamount",Double.parseDouble(list.get(0).get("storedOrfreeamount").toString())+Double.parseDouble(map.get("amount").toString()));
					list.get(0).put("storedpay",BigDecimal.valueOf(ComputeUtil.add(Double.parseDouble(list.get(0).get("storedpay").toString()),Double.parseDouble(map.get("storedpay").toString()))));
					list.get(0).put("paycount",Integer.parseInt(list.get(0).get("paycount").toString())+Integer.parseInt(map.get("frequency").toString()));
					// The rebuilt map carries no shishoupercent, so that payment is later treated
					// as 100 percent.
					Map<String,Object> m=new HashMap<>();
					m.put("pmid",list.get(0).get("pmid"));
					m.put("pmname",list.get(0).get("pmname"));
					m.put("pmtype",list.get(0).get("pmtype"));
					m.put("storedpay",list.get(0).get("storedpay"));
					m.put("freepay",list.get(0).get("freepay"));
					m.put("storedOrfreeamount",list.get(0).get("storedOrfreeamount"));
					m.put("paycount",list.get(0).get("paycount"));
					map1.add(m);
				}else{
					Map<String,Object> m=new HashMap<>();
					m.put("pmid",map.get("pmid"));
					m.put("pmname",languageDicService.baseDataTranslate("payment",Integer.parseInt(map.get("pmid").toString()),
							map.get("pmname") == null ? "" : map.get("pmname").toString()));
					m.put("pmtype",map.get("pmtype"));
					m.put("storedpay",map.get("storedpay"));
					m.put("freepay",map.get("freepay"));
					m.put("storedOrfreeamount",map.get("amount"));
					m.put("paycount",map.get("frequency"));
					map1.add(m);
					totalAmount += Double.parseDouble(map.get("amount").toString());
				}
			}
		}

		/********* 收入统计*/
		for (Map<String,Object> map2 : map1) {
			int pmtype=(int)map2.get("pmtype");
			int pmid=(int)map2.get("pmid");
			String pmname=map2.get("pmname").toString();
			double shishoupercent = map2.get("shishoupercent") == null ? 100 : Double.parseDouble(map2.get("shishoupercent").toString());

			// For methods other than pmtype 4, pmid 1 and 1003, an already-added row with the same
			// pmid absorbs this amount and count, and its percentage is recomputed.
			if (bean1s != null && bean1s.size() > 0 && pmtype != 4 && pmid != 1 && pmid != 1003) {
				boolean j = false;
				for (BusinessIncomeBean1 model : bean1s) {
					if (model.getPmid() == pmid) {
						model.setAmount(String.format("%.2f", ComputeUtil.add(Double.parseDouble(model.getAmount()), (double) map2.get("storedOrfreeamount"))));
						model.setFrequency(Integer.valueOf(map2.get("paycount").toString()) + model.getFrequency());
						model.setPercent(totalAmount == 0 ? 0
								: Double.valueOf(String.format("%.2f", Double.parseDouble(model.getAmount()) / totalAmount * 100)));
						j = true;
					}
				}
			   if (j) continue;
			}

			BusinessIncomeBean1 modelN = new BusinessIncomeBean1();
			double amount = (double) map2.get("storedOrfreeamount");
			// The translated "Receivedamount" suffix is added for pmtype 4, pmid 1 and pmid 1003,
			// and for other methods only when shishoupercent is not 100.
			if (pmtype != 4 && pmid != 1) {
				if (pmid == 1003) {
					pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
				} else {
					if(shishoupercent != 100){
						pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
					}
				}
			} else {
				pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
			}

			// Zero-amount rows are skipped after the merge check.
			if (amount == 0) {
				continue;
			}
			modelN.setPmid(pmid);
			modelN.setProject(pmname);
			modelN.setFrequency(Integer.valueOf(map2.get("paycount").toString()));
			modelN.setAmount(String.format("%.2f", amount));
			modelN.setPercent(totalAmount == 0 ? 0
					: Double.valueOf(String.format("%.2f", amount / totalAmount * 100)));
			bean1s.add(modelN);
		}
		resultMap.put("list",bean1s);
		resultMap.put("total",totalAmount);
		return resultMap;
	}

	public List<BillQueryBean> getBillQuery(Map<String, Object> reqMap) {
		return billDao.getBillQuery(reqMap);
	}

	/**
	 * Regenerates the stored daily bill summaries for the requested startdate..enddate and returns
	 * the stored rows for that range. Only one run at a time proceeds; a concurrent caller
	 * receives a "Generating" message.
	 */
	public Map<String,Object> buildBillReportB(Map<String,Object> reqMap) {
		Map<String,Object> resultMap=new HashMap<>();

		// The unsynchronized read turns away concurrent callers quickly; the synchronized re-check
		// and set make sure only one caller claims the flag.
		if(invokstatus){
			resultMap.put("code","0");
			resultMap.put("msg",new HashedMap(){{put("Generating,pleasewait...",null);}});
			return resultMap;
		}else{
			synchronized (this){
				if(invokstatus){
					resultMap.put("code","0");
					resultMap.put("msg",new HashedMap(){{put("Generating,pleasewait...",null);}});
					return resultMap;
				}else{
					invokstatus =true;
				}
			}
		}

		String dayvalue;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 小写的mm表示的是分钟
		String startdate;
		String enddate;
		try {
			// Reading the business date and both dates must succeed before any work; a runtime
			// failure clears the flag and is rethrown.
			dayvalue = carryOverDateService.getDate(1);
			startdate = reqMap.get("startdate").toString();
			enddate = reqMap.get("enddate").toString();
		} catch (RuntimeException e) {
			invokstatus = false;
			throw e;
		}
		// A single day that is today is always rebuilt; any other single day is rebuilt only when
		// no stored summary exists for it.
		if (startdate.equals(enddate)) {// 只选一天日期为同一天时
			try {
				if (startdate.equals(dayvalue)) {// 为当天时
					billDao.updateBillReportB(reqMap);
				} else {// 只选一天日期不为当天时
					if (billDao.getBillQuery(reqMap).size() == 0) {
						if (billDao.getByBetweenPaydate(reqMap).size() >= 0) {
							billDao.updateBillReportB(reqMap);
						}
					}
				}
			} catch (Exception e) {
				invokstatus=false;
				e.printStackTrace();
			}
		} else {
			try{
				// A range starting today is rebuilt with one call for the whole request; a range
				// starting after today rebuilds nothing.
				if (startdate.equals(dayvalue)) {// 为当天时
					billDao.updateBillReportB(reqMap);
				} else {// 查多天时
					// 当开始日期不晚于当天时
					if (sdf.parse(startdate).getTime() <= sdf.parse(dayvalue).getTime()) {
						int j = 0;
						// When the range ends today, today is rebuilt separately and the loop
						// stops one day earlier. Example: start D, end D+2 equal to today gives j
						// = 1, so the loop covers D and D+1.
						if (enddate.equals(dayvalue)) {
							Map<String, Object> rMap = new HashMap<String, Object>();
							rMap.put("startdate", enddate);
							rMap.put("enddate", enddate);
							billDao.updateBillReportB(rMap);
							j = (int) ((sdf.parse(enddate).getTime() - sdf.parse(startdate).getTime()) / 86400000) - 1;
						} else {
							j = (int) ((sdf.parse(enddate).getTime() - sdf.parse(startdate).getTime()) / 86400000);
						}
						// Each day is rebuilt only when no stored summary exists for it; the date
						// is advanced by whole days of milliseconds.
						for (int i = 0; i <=j; i++) {
							if (sdf.parse(startdate).getTime() + i * 24L * 60 * 60 * 1000 <= sdf.parse(enddate).getTime()) {
								Map<String, Object> eMap = new HashMap<String, Object>();
								eMap.put("startdate",
										sdf.format(sdf.parse(startdate).getTime() + i * 24L * 60 * 60 * 1000));
								eMap.put("enddate",
										sdf.format(sdf.parse(startdate).getTime() + i * 24L * 60 * 60 * 1000));

								 if (billDao.getBillQuery(eMap).size() == 0) {
									 if (billDao.getByBetweenPaydate(eMap).size()>= 0) {
										 billDao.updateBillReportB(eMap);
									 }
								}
							}
						}
					}
				}
			} catch (Exception e) {
				invokstatus=false;
				e.printStackTrace();
			}
		}
		invokstatus=false;
		// Rows are read for the original request range, whichever days were rebuilt.
		List<BillQueryBean> bqbList = billDao.getBillQuery(reqMap);
		// startdate must be yyyy-MM-dd; its month and day parts fill the {0} and {1} placeholders
		// of the message key.
		String[] str = startdate.split("-");
		resultMap.put("list",bqbList);
		resultMap.put("code","0");
		if (bqbList != null && bqbList.size() >0) {
			resultMap.put("msg",new HashedMap(){{put("{0}.{1}号数据查询成功！",new Object[]{str[1],str[2]});}});
		}else{
			resultMap.put("msg",new HashedMap(){{put("{0}.{1}号没有营业数据！",new Object[]{str[1],str[2]});}});
		}
		return resultMap;
	}
	
	/**
	 * Returns the daily business rows grouped by item type 1 (income), 2 (discounts) and 3
	 * (received), each followed by a summary row, plus a final type 4 row carrying table and seat
	 * statistics. The type 4 row is always added, even when no other rows exist.
	 */
	@Override
	public List<BusinessDailyBean> getBusinessDaily(Map<String, Object> reqMap) {
		List<BusinessDailyBean> resultList = new ArrayList<BusinessDailyBean>();
		List<BusinessDailyBean> bdbList = billDao.getBusinessDaily(reqMap);
		if(null != bdbList && bdbList.size() > 0){
			double saletotalamount = 0;
			List<BusinessDailyBean> srList = bdbList.stream().filter(bdb1 -> bdb1.getItemtype() == 1).collect(Collectors.toList());
			if(null != srList && srList.size() > 0){
				// The group total is queried with itemtype written into reqMap, which stays set
				// for the later queries.
				reqMap.put("itemtype", 1);
				saletotalamount = billDao.getSaleTotalAmount(reqMap);
				for(BusinessDailyBean sr:srList){
					sr.setOccurcount("");
					// Share is amount ÷ total to four places × 100 with "%" appended. Example: 250
					// of 1000 gives 0.25, shown as "25.0%".
					sr.setSalepercent(ComputeUtil.mul(ComputeUtil.div(sr.getSaleamount(), saletotalamount, 4), 100.0000) + "%");
					sr.setSaletotalamount(saletotalamount);
				}
				BusinessDailyBean srhz = new BusinessDailyBean();
				// Each group ends with a summary row holding the group total and "100%".
				srhz.setItemname("**" + languageDicService.getMessageSourceName("Incomesummary", "收入汇总") + "**");
				srhz.setItemtype(1);
				srhz.setOccurcount("");
				srhz.setSaleamount(saletotalamount);
				srhz.setSaletotalamount(saletotalamount);
				srhz.setSalepercent("100%");
				srList.add(srhz);
				resultList.addAll(srList);
			}
			List<BusinessDailyBean> ymList = bdbList.stream().filter(bdb1 -> bdb1.getItemtype() == 2).collect(Collectors.toList());
			if(null != ymList && ymList.size() > 0){
				reqMap.put("itemtype", 2);
				saletotalamount = billDao.getSaleTotalAmount(reqMap);
				for(BusinessDailyBean ym:ymList){
					ym.setSalepercent(ComputeUtil.mul(ComputeUtil.div(ym.getSaleamount(), saletotalamount, 4), 100.0000) + "%");
					ym.setSaletotalamount(saletotalamount);
				}
				BusinessDailyBean ymhz = new BusinessDailyBean();
				ymhz.setItemname("**" + languageDicService.getMessageSourceName("Discountsummary", "优免汇总") + "**");
				ymhz.setItemtype(2);
				ymhz.setOccurcount("");
				ymhz.setSaleamount(saletotalamount);
				ymhz.setSaletotalamount(saletotalamount);
				ymhz.setSalepercent("100%");
				ymList.add(ymhz);
				resultList.addAll(ymList);
			}
			List<BusinessDailyBean> ssList = bdbList.stream().filter(bdb1 -> bdb1.getItemtype() == 3).collect(Collectors.toList());
			if(null != ssList && ssList.size() > 0){
				reqMap.put("itemtype", 3);
				saletotalamount = billDao.getSaleTotalAmount(reqMap);
				for(BusinessDailyBean ss:ssList){
					ss.setSalepercent(ComputeUtil.mul(ComputeUtil.div(ss.getSaleamount(), saletotalamount, 4), 100.0000) + "%");
					ss.setSaletotalamount(saletotalamount);
				}
				BusinessDailyBean sshz = new BusinessDailyBean();
				sshz.setItemname("**" + languageDicService.getMessageSourceName("Receivedamountsummary", "实收汇总") + "**");
				sshz.setItemtype(3);
				sshz.setOccurcount("");
				sshz.setSaleamount(saletotalamount);
				sshz.setSaletotalamount(saletotalamount);
				sshz.setSalepercent("100%");
				ssList.add(sshz);
				resultList.addAll(ssList);
			}
		}
		 double tableNum = 0;
		 double memerNum = 0;
		 int tables = 0,members = 0;
		 //获取当前营业机构的资源空闲比例的数据范围；
	     Ognperiodscheme ognperiodscheme = new Ognperiodscheme();//当前机构的时间方案
	     List<Organizations> orgList = new ArrayList<Organizations>();
		 orgList = organizationsDao.getAll();
		 ognperiodscheme = (Ognperiodscheme) ognperiodschemeDao.getByOgnid(orgList.get(0).getOgnid()).get(0);//需确定有数据

		 Periodschemetime periodschemetime = new Periodschemetime();
		 periodschemetime = periodschemetimeDao.get(ognperiodscheme.getPstid());
		 //统计已启用的时段数量
		 int ptids=0,ptidss = 0;
			// All five period flags are counted here, regardless of any period filter.
			while (ptids==0||ptids==1||ptids==2||ptids==3) {
				if(ptids == 0) {
					ptids++;
					if(periodschemetime.getIsnoenable() == 1) {
						ptidss++;
					}
				}else if (ptids == 1) {
					ptids++;	
					if(periodschemetime.getIsnoenable2() == 1) {
						ptidss++;
					}
				}else if (ptids == 2) {
					ptids++;		
					if(periodschemetime.getIsnoenable3() == 1) {
						ptidss++;
					}
				}else if (ptids == 3) {
					ptids++;		
					if(periodschemetime.getIsnoenable4() == 1) {
						ptidss++;
					}
				}
			}
			ptids++;	
			if(periodschemetime.getIsnoenable5() == 1) {
				ptidss++;
			}
		 //获取桌台总数；全部桌台数＊ 时段选取数量 
		 Map<String,Object> resMap =tableDao.getTableCountForPercent(reqMap);
		 // Capacity is tables × enabled periods × inclusive days. Example: 10 tables, 2 periods
		 // and 3 days give 60.
		 tables = Integer.valueOf(resMap.get("tablesNum").toString()) * ptidss;//全部桌台数量
		 members = Integer.valueOf(resMap.get("membersNum").toString()) * ptidss;//全部桌台最大人数
		 //获取时间间隔天数，获取时间选择的天数
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			long nd = 1000*24*60*60;
			try {
				long diff=sd.parse(reqMap.get("enddate").toString()).getTime()-sd.parse(reqMap.get("startdate").toString()).getTime();
				long day=diff/nd+1;
				tables = (int) (tables * day);
				members = (int) (members * day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 // beginTime, endTime and the daily flags are added to reqMap for the statistic queries.
		 reqMap.put("beginTime",reqMap.get("startdate"));
		 reqMap.put("endTime",reqMap.get("enddate"));
		 reqMap.put("isbillB",1);
		 reqMap.put("isbusinessdaily",1);
		 Map<String,Object> map = new HashMap<String, Object>();
		 map = billDao.getOpenTablesAndMembers(reqMap);
		  //平均消费及实际消费：从子账里获取
         Map<String,Object> map3 = billshiftDao.getSaleOrRealPrice(reqMap);
         //已结账桌台人数
         Map<String,Object> map4 = billDao.getCheckOutTablesMembers(reqMap);
         //共用桌台人数
         Map<String,Object> shareMap = billDao.getShareTableMemberByTableid(reqMap);
         tableNum = Double.valueOf(map.get("tableNum").toString());
		 // Members seated at shared tables are added to the seated count.
		 memerNum = Double.valueOf(map.get("memberNum").toString()) +Double.valueOf(shareMap.get("memberNum").toString());
		 
		  BusinessIncomeBean2 businessIncomeBean2 = new BusinessIncomeBean2();
		  businessIncomeBean2.setTablesCount(Integer.parseInt(map4.get("checkOutTables").toString()));//已结账桌台数
		  // Percentages are 0 when capacity is 0, otherwise rounded to two places. Example: 30
		  // opened of 60 gives 50.0.
		  businessIncomeBean2.setTablesPercent(tables == 0? 0.0 : Double.valueOf(String.format("%.2f", tableNum/tables*100)));
		  businessIncomeBean2.setTablesAverage(String.format("%.2f", Double.parseDouble(map3.get("tableSalePrice").toString())));
		  businessIncomeBean2.setTablesReal(String.format("%.2f", Double.parseDouble(map3.get("tableRealPrice").toString())));
		  businessIncomeBean2.setMembersCount(Integer.parseInt(map4.get("checkOutMembers").toString()));
		  businessIncomeBean2.setMembersPercent(members == 0? 0.0 : Double.valueOf(String.format("%.2f", memerNum/members*100)));
		  businessIncomeBean2.setMembersAverage(String.format("%.2f", Double.parseDouble(map3.get("memberSalePrice").toString())));
		  businessIncomeBean2.setMembersReal(String.format("%.2f", Double.parseDouble(map3.get("memberRealPrice").toString())));
		  // The statistics ride on a type 4 row with zeroed amounts; businessIncomePrintB reads it
		  // by type.
		  BusinessDailyBean bdb = new BusinessDailyBean();
		 		bdb.setItemname("营业日信息");
		 		bdb.setItemtype(4);
		 		bdb.setOccurcount("0");
		 		bdb.setSaleamount(0.0);
		 		bdb.setSaletotalamount(0.0);
		 		bdb.setSalepercent("0%");
		 		bdb.setBusinessIncomeBean2(businessIncomeBean2);
		 		resultList.add(bdb);
		 		
		return resultList;
	}

    /**
     * 功能描述：营收打印：调用按照打印机打印种类
     * 输入参数包括：
     * startdate／开始时间
     * enddate／结束时间
     * computerip／电脑IP
     */
    public Map<String,Object> businessIncomePrintB(Map<String, Object> reqMap) {
        String startdate = reqMap.get("startdate").toString();
        String enddate = reqMap.get("enddate").toString();
        String computerip=reqMap.get("computerip").toString();

        Organizations organizations=cacheService.getOrganizations();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>(); //所有打印机种类关联单据种类
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "24");
        map.put("pibguid58", "64");
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        //先调用getBusinessDaily方法获取营收明晰
        Map<String, Object> businessMap = new HashMap<String, Object>();
        businessMap.put("startdate", startdate);
        businessMap.put("enddate", enddate);
        businessMap.put("computerip", computerip);
        List<BusinessDailyBean> bdbList = getBusinessDaily(businessMap);
        // Each group's trailing summary row is dropped because the text recomputes the total from
        // the printed rows.
        List<BusinessDailyBean> list1 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 1).collect(Collectors.toList());
        if (list1.size() > 1) {
            list1.remove(list1.size() - 1);
        }
        List<BusinessDailyBean> list2 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 2).collect(Collectors.toList());
        if (list2.size() > 1) {
            list2.remove(list2.size() - 1);
        }
        List<BusinessDailyBean> list3 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 3).collect(Collectors.toList());
        if (list3.size() > 1) {
            list3.remove(list3.size() - 1);
        }
        List<BusinessDailyBean> list4 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 4).collect(Collectors.toList());
        // getBusinessDaily always adds a type 4 row, so this element exists.
        BusinessIncomeBean2 businessIncomeBean2 = list4.get(0).getBusinessIncomeBean2();
        String blank = "";
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                    StringBuilder sb = new StringBuilder();
                    // Line width in characters: 40 by default, 32 for 58 paper; row1 and row2 are
                    // column widths and maxLength truncates item names.
                    int pageSize = 40;//58 32
                    int row1 = 18;// 项目
                    int row2 = 22;// 笔数
                    int maxLength = 9;// 项目名称最大长度
                    if (printerdevice.getPapertype() == 58) {
                        pageSize = 32;
                        row1 = 14;
                        row2 = 18;
                        maxLength = 7;
                    }
                    StringBuilder gang = new StringBuilder();
                    for (int i = 0; i < pageSize; i++) {
                        gang.append("-");
                    }
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //项目  笔数 金额
                    blank = ComputeUtil.getBlank("项目", row1);
                    sb.append("项目");
                    sb.append(blank);
                    blank = ComputeUtil.getBlank("笔数金额", row2);
                    sb.append("笔数");
                    sb.append(blank);
                    sb.append("金额");
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //收入汇总
                    double total = 0;// 收入汇总
                    // Income lines show only name and amount; zero amounts are skipped and the
                    // group total is summed from the printed lines. Example: 100.5 and 20 give
                    // 120.50.
                    for (BusinessDailyBean businessDailyBean : list1) {
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname() + businessDailyBean.getSaleamount(), pageSize);
                        sb.append(businessDailyBean.getItemname());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    blank = ComputeUtil.getBlank("收入汇总" + String.format("%.2f", total), pageSize);
                    sb.append("收入汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //优免汇总
                    total = 0;// 优免汇总
                    // Discount and received lines add an occurrence-count column and truncate
                    // names to maxLength. Example: with maxLength 7, a 10-character name keeps its
                    // first 7.
                    for (BusinessDailyBean businessDailyBean : list2) {
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname(), row1);
                        sb.append(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname());
                        sb.append(blank);
                        blank = ComputeUtil.getBlank((businessDailyBean.getOccurcount() + "") + businessDailyBean.getSaleamount(), row2);
                        sb.append(businessDailyBean.getOccurcount());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    blank = ComputeUtil.getBlank("优免汇总" + String.format("%.2f", total), pageSize);
                    sb.append("优免汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //实收汇总
                    total = 0;// 实收汇总
                    for (BusinessDailyBean businessDailyBean : list3) {
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname(), row1);
                        sb.append(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname());
                        sb.append(blank);
                        blank = ComputeUtil.getBlank((businessDailyBean.getOccurcount() + "") + businessDailyBean.getSaleamount(), row2);
                        sb.append(businessDailyBean.getOccurcount());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    blank = ComputeUtil.getBlank("实收汇总" + String.format("%.2f", total), pageSize);
                    sb.append("实收汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    // 58 paper prints one statistic per line; wider paper pairs two statistics per
                    // line.
                    if (printerdevice.getPapertype() == 58) {
                        blank = ComputeUtil.getBlank("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌", pageSize);
                        sb.append("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("开台率:" + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                        sb.append("开台率:" + businessIncomeBean2.getTablesPercent() + "%");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("就餐人数:" + businessIncomeBean2.getMembersCount() + "人", pageSize);
                        sb.append("就餐人数:" + businessIncomeBean2.getMembersCount() + "人");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("上座率:" + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                        sb.append("上座率:" + businessIncomeBean2.getMembersPercent() + "%");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元", pageSize);
                        sb.append("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均实收:" + businessIncomeBean2.getTablesReal()+"元", pageSize);
                        sb.append("桌均实收:" + businessIncomeBean2.getTablesReal()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均消费:" + businessIncomeBean2.getMembersAverage()+"元", pageSize);
                        sb.append("人均消费:" + businessIncomeBean2.getMembersAverage()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均实收:" + businessIncomeBean2.getMembersReal()+"元", pageSize);
                        sb.append("人均实收:" + businessIncomeBean2.getMembersReal()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                    } else {
                        blank = ComputeUtil.getBlank("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌" + "开台率:" + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                        sb.append("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌");
                        sb.append(blank);
                        sb.append("开台率:" + businessIncomeBean2.getTablesPercent() + "%");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("就餐人数:" + businessIncomeBean2.getMembersCount() + "人" + "上座率:" + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                        sb.append("就餐人数:" + businessIncomeBean2.getMembersCount() + "人");
                        sb.append(blank);
                        sb.append("上座率:" + businessIncomeBean2.getMembersPercent() + "%");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元"+"桌均实收:" + businessIncomeBean2.getTablesReal()+"元", pageSize);
                        sb.append("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元");
                        sb.append(blank);
                        sb.append("桌均实收:" + businessIncomeBean2.getTablesReal()+"元");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均消费:" + businessIncomeBean2.getMembersAverage()+"元"+"人均实收:" + businessIncomeBean2.getMembersReal()+"元", pageSize);
                        sb.append("人均消费:" + businessIncomeBean2.getMembersAverage()+"元");
                        sb.append(blank);
                        sb.append("人均实收:" + businessIncomeBean2.getMembersReal()+"元");
                        sb.append("\r\n");
                    }
                    // A new Printerinfo is built for each printer; the report text travels in the
                    // header's otherconsume field with empty dish data.
                    Printerinfo printerinfo = new Printerinfo();
                    printerinfo.setPdguid(printerdevice.getPdguid());
                    printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                    printerinfo.setTaskgroup(UUID.randomUUID().toString());
                    printerinfo.setSenderguid(printerdevice.getComputerip());
                    printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                    printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                    printerinfo.setInfogroupname("");
                    printerinfo.setStatus(0);
                    printerinfo.setCreatedate(new Date());
                    HeadData headData = new HeadData();
                    headData.setMemberinfo("");
                    headData.setGuid("");
                    headData.setBlname("全部");
                    headData.setTableno("");
                    headData.setTablename("全部");
                    // The time is set twice; the later full timestamp is the one serialised.
                    headData.setTime(sp.format(new Date()));
                    headData.setEpno("");
                    headData.setEpname("");
                    headData.setTaskname(printerdevicetypebill.getPitaliasname());
                    headData.setPostagename(printerdevicetypebill.getPibaliasname());
                    headData.setTargettableno("");
                    headData.setTargettablename("");
                    headData.setBillno("");
                    headData.setReceivableprice("0");
                    headData.setBusinessfactualincome("0");
                    headData.setMoneyepno("");
                    headData.setMoneyepname("");
                    headData.setUseepno("");
                    headData.setUseepname("");
                    headData.setOtherconsume(sb.toString());
                    headData.setPreferential("");
                    headData.setPayinfo("");
                    headData.setHotelname(organizations.getOgnname());
                    headData.setHoteltel("");
                    headData.setHoteladdress("");
                    headData.setCloseshiftinfo("");
                    headData.setPicdata(0);
                    headData.setTime(spf.format(new Date()));
                    headData.setZdremark(startdate+"--"+enddate);
                    ObjectMapper mapper = new ObjectMapper();
                    String headDataStr;
                    // The insert runs only when serialisation succeeds; a JSON error skips this
                    // printer.
                    try {
                        headDataStr = mapper.writeValueAsString(headData);
                        printerinfo.setHeaddata(headDataStr);
                        printerinfo.setDishesdata("");
                        printerinfoDao.insert(printerinfo);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code","0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!",null);
        }});
        return resultMap;
    }

    /**
     * Returns the mobile payment bills in the success map, or null after logging at info level
     * when anything throws.
     */
    public Map<String, Object> searchMobilePay() {
        Map<String, Object> map = new HashedMap();
        try{
            List<MobilePaymentBill> mobilePaymentBills = new ArrayList<MobilePaymentBill>();
            mobilePaymentBills = billDao.searchMobilePayBill();
            map.put("list", mobilePaymentBills);
            map.put("code","0");
            map.put("msg", new HashedMap() {{
                put("Successfuloperation!",null);
            }});
            return map;
        }catch (Exception e) {
            logger.info(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 功能描述：移动收款报表
     */
    public Map<String, Object> mobilePaymentInfoReport(Map<String, Object> reqMap) {

        Map<String, Object> resMap = new HashMap<String, Object>();

        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        return resMap;
    }

    /**
     * Prints the bill list from getBillReport as text lines (bill number, table, collected amount
     * with payment names) followed by a count and total, one task per local printer bound to
     * computerip.
     */
    @Override
    public Map<String, Object> printBillReport(Map<String, Object> reqMap) throws Exception {

        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<BillReportBean> brbList = new ArrayList<>();

        // Uses the same request map, so the bill list follows the same type and committype rules;
        // every row must carry a payment list.
        Map<String, Object> resMap = getBillReport(reqMap);
        brbList = (List<BillReportBean>) resMap.get("list");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String computerip = reqMap.get("computerip").toString();

        //打印数据插入数据库
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pitguid", "1");
        map.put("pibguid", "32");
        map.put("pibguid58", "72");
        Organizations organizations = cacheService.getOrganizations();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            String blankStr = "";
            //打印机设备表
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                // Width 40 by default and 32 for 58 paper; row1, row2 and maxLength are set but
                // the lines below use pageSize only.
                int pageSize = 40;
                int row1 = 26;
                int row2 = 14;
                int maxLength = 9;
                if (printerdevice.getPapertype() == 58) {
                    pageSize = 32;
                    row1 = 20;
                    row2 = 12;
                    maxLength = 7;
                }

                StringBuilder sb = new StringBuilder();
                double total = 0d;
                for (int j = 0; j < brbList.size(); j++) {
                    List<BillReportPayment> paymentList = brbList.get(j).getPaymentList();
                    String payment = "";
                    // Payment names are joined with an enumeration comma.
                    for (BillReportPayment brp : paymentList) {
                        if ("".equals(payment)) {
                            payment = brp.getPmname();
                        } else {
                            payment = payment + "、" + brp.getPmname();
                        }
                    }
                    BillReportBean brb = brbList.get(j);
                    sb.append("账单号:");
                    sb.append(brb.getBillno());
                    blankStr = ComputeUtil.getBlank("账单号:" + brb.getBillno() + "桌台:" + brb.getTableno(), pageSize);
                    sb.append(blankStr);
                    sb.append("桌台:");
                    sb.append(brb.getTableno());
                    sb.append("\r\n");
                    sb.append("收款额:");
                    sb.append(String.format("%.2f", brb.getTotalcollection()) + "(" + payment + ")");
                    blankStr = ComputeUtil.getBlank("收款额:" + String.format("%.2f", brb.getTotalcollection()) + "(" + payment + ")", pageSize);
                    sb.append(blankStr);
                    // A blank line separates bills; none follows the last one.
                    if (j != brbList.size() - 1) {
                        sb.append("\r\n");
                        sb.append("\r\n");
                    }
                    // The total sums every bill's collected amount. Example: 50 and 70.5 give
                    // 120.50.
                    total += brb.getTotalcollection();
                }
                sb.append("\r\n");
                StringBuffer str = new StringBuffer();
                for (int j = 0; j < pageSize; j++) {
                    str.append("-");
                }
                sb.append(str);
                sb.append("\r\n");
                sb.append("账单总数:");
                sb.append(brbList.size());
                blankStr = ComputeUtil.getBlank("账单总数:" + brbList.size() + "收款总数:" + String.format("%.2f", total), pageSize);
                sb.append(blankStr);
                sb.append("收款总数:");
                sb.append(String.format("%.2f", total));
                sb.append("\r\n");

                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setInfogroupname("");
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
                headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
                headData.setPicdata(1);
                headData.setLowestAmount(total);
                // type must be an Integer when present; 1 or 2 show the business date and 3 shows
                // "starttime--endtime".
                if (reqMap.get("type") != null) {
                    if ((int) reqMap.get("type") == 1 || (int) reqMap.get("type") == 2) {
                        headData.setZdremark(carryOverDateService.getDate(1));
                    }
                    if ((int) reqMap.get("type") == 3) {
                        headData.setZdremark(reqMap.get("starttime") + "--" + reqMap.get("endtime"));
                    }
                }
                // The text travels in the remark of a single dish entry; the insert runs even if
                // serialisation fails.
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
                //插入printerinfo
                printerinfoDao.insert(printerinfo);
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
    //获取账单信息

    @Override
    public Map<String, Object> getBillByToday(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<>();
        List<BillInfoReportBean> resultList = new ArrayList<>();
        List<Bill> billList = new ArrayList<Bill>();
        reqMap.put("sysdate", carryOverDateService.getDate(1));
        billList = billDao.getByPaydate(reqMap);
        List<BillInfoDishesReportBean> bdrblist = new ArrayList<>();
        List<Reportcategory> rclist = reportcategoryDao.getErJiCaiLei();
        Organizations organizations = cacheService.getOrganizations();
        String checkoutqr = organizations == null ? "" : organizations.getCheckoutqr();

        Marketingprogram mark = new Marketingprogram();
        Discountscheme dis = new Discountscheme();
        Billlist billlist = new Billlist();
        Table table = new Table();
        // The first valid menu of the current period is assigned to each line, so at least one
        // menu must exist.
        List<Integer> menuidList = billPriceService.getValidMenu(billPriceService.getPtidNow(false));
        // getBillInfoReport is called with reqMap after billno is overwritten for each bill; the
        // earlier sysdate entry stays in the map.
        for (Bill bill : billList.stream().filter(i -> i.getSource() == 0).collect(Collectors.toList())) {
            reqMap.put("billno", bill.getBillno());
            Map<String, Object> resMap = getBillInfoReport(reqMap);
            if (resMap.get("list") != null) {
                List<BillInfoReportBean> list = (List<BillInfoReportBean>) resMap.get("list");
                if (list.size() > 0) {
                    BillInfoReportBean brb = new BillInfoReportBean();
                    List<Billdetailedlist> billdetailedlists = new ArrayList<>();
                    brb = list.get(0);
                    table = tableDao.get(bill.getTableid());
                    brb.setCheckoutqr(checkoutqr);
                    // dstype 2 and 3 name a marketing program, others a discount scheme.
                    if (brb.getDstype() == 2 || brb.getDstype() == 3) {
                        mark = marketingprogramDao.get(brb.getDsid());
                        brb.setDsname(mark == null ? "" : mark.getProgramname());
                    } else {
                        dis = discountschemeDao.get(brb.getDsid());
                        brb.setDsname(dis == null ? "" : dis.getDsname());
                    }
                    // Dish lines are only rebuilt when second-level report categories exist; each
                    // line shows its actual price and is re-read from billdetailed to form the POS
                    // detail.
                    if (rclist != null && rclist.size() != 0) {
                        bdrblist = brb.getList();
                        for (BillInfoDishesReportBean bdrb : bdrblist) {
                            Billdetailed billdetailed = new Billdetailed();
                            Billdetailedlist billdetailedlist = new Billdetailedlist();
                            bdrb.setPrice(bdrb.getPriceb());
                            billdetailed = billdetailedDao.get(bdrb.getBilldetailedid());
                            // Spring's BeanUtils.copyProperties copies the detail row into a
                            // Billdetailedlist with the same property names.
                            BeanUtils.copyProperties(billdetailed, billdetailedlist);
                            Dishes dishes = dishesDao.get(billdetailedlist.getDishesid());
                            billdetailedlist.setDishesname(dishes == null ? "" : dishes.getDishesname());
                            // Free, item-discount and special-offer lines get a translated marker
                            // before the name, checked in that order.
                            if (bdrb.getFreeflag() == 1) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + billdetailedlist.getDishesname());
                            } else if (bdrb.getDandiscountflag() != 0) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + billdetailedlist.getDishesname());
                            } else if (bdrb.getSpecialOffer() == 1) {
                                bdrb.setDishesname("(" + languageDicService.getMessageSourceName("Special", "特") + ")" + billdetailedlist.getDishesname());
                            }
                            billdetailedlist.setDnname(bdrb.getDnname());
                            billdetailedlist.setPracticename(bdrb.getPracticename());
                            for (Reportcategory rc : rclist) {
                                if (Objects.equals(rc.getRcid(), bdrb.getRcid())) {
                                    bdrb.setRcname(rc.getRcname());
                                }
                            }
                            bdrb.setDishesname(bdrb.getDishesname());
                            billdetailedlist.setMenuid(menuidList.get(0));
                            billdetailedlist.setSourcetableno(table.getTableno());
                            billdetailedlist.setRcname(bdrb.getRcname());
                            billdetailedlists.add(billdetailedlist);
                        }
                    }
                    // Package parents show a fixed unit text.
                    for (BillInfoDishesReportBean bdrb : bdrblist.stream().filter(i -> i.getPackageflag() == 1).collect(Collectors.toList())) {
                        bdrb.setDnname("套");
                    }

                    // The reused billlist receives the bill's properties before the POS data are
                    // built.
                    BeanUtils.copyProperties(bill, billlist);
                    brb.setPosdishesdata(printService.getPosDishesDate(billlist, billdetailedlists, table, 1, 1, 1, 58));
                    resultList.add(brb);
                    logger.info("--posdishesdata--" + JSON.toJSONString(brb.getPosdishesdata()));
                }
            }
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


    /**
     * Returns header and dish lines of one bill for printing at pre-checkout or checkout. type 0
     * reads Billlist tables, 1 reads Bill tables and any other value returns code "1"; dish lines
     * are single dishes followed by each package parent and its components.
     */
    public Map<String, Object> printBillCheckoutorPre(Map<String, Object> reqMap) {
        int type = 0;
        Map<String, Object> resultMap = new HashMap<>();
        PrintPreOrCheckout resultList = new PrintPreOrCheckout();
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();
        Billlist billlist = new Billlist();
        Bill bill = new Bill();
        // The organization comes from the cache, with the first database row as fallback.
        Organizations organizations = cacheService.getOrganizations();
        if (organizations == null) {
            List<Organizations> organizationsList = organizationsDao.getAll();
            if (organizationsList != null && organizationsList.size() > 0) {
                organizations = organizationsList.get(0);
            }
        }
        if (reqMap.containsKey("type")) {
            // type must be an Integer when present; it defaults to 0.
            type = (int) reqMap.get("type");
        }
        String billno = reqMap.get("billno").toString();

        if (type == 0) {
            billlist = billlistDao.getByBillno(billno);
            // An unknown bill number returns code "1" before any detail is read.
            if (billlist == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{put("Nobillsfound",null);}});
                return resultMap;
            }

            //查出账单
            resultList.setBillno(billno);
            resultList.setNsrsbh(billlist.getNsrsbh());
            resultList.setQrcode(billlist.getQrcode());
            resultList.setOpentime(billlist.getDatetime());
            resultList.setMoneytime(billlist.getPaytime());
            resultList.setPeosonnum(billlist.getMember());
            Userinfo userinfo = userinfoDao.get(billlist.getWuseepid());
            Userinfo user = userinfoDao.get(billlist.getWuseepid());
            resultList.setUseepname(user.getEpname());
            resultList.setUseepno(user.getEpno());
            resultList.setEpname(userinfo.getEpname());
            resultList.setEpno(userinfo.getEpno());

            Table table = tableDao.get(billlist.getTableid());
            resultList.setTableno(table.getTableno());

            resultList.setHotelname(organizations.getOgnname());
            resultList.setHoteltel(organizations.getOgntel());
            resultList.setHoteladdress(organizations.getOgnadd());

            //单品
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOut(billlist.getBillid(), null, null, 0);
            //套菜
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOut(billlist.getBillid(), null, null, 0);

        } else if (type == 1) {
            bill = billDao.getByBillno(billno);
            if (bill == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap(){{put("Nobillsfound",null);}});
                return resultMap;
            }

            resultList.setBillno(billno);
            resultList.setNsrsbh(bill.getNsrsbh());
            resultList.setQrcode(bill.getQrcode());
            resultList.setOpentime(bill.getDatetime());
            resultList.setMoneytime(bill.getPaytime());
            resultList.setPeosonnum(bill.getMember());
            Userinfo userinfo = userinfoDao.get(bill.getWuseepid());
            Userinfo user = userinfoDao.get(bill.getWuseepid());
            resultList.setUseepname(user.getEpname());
            resultList.setUseepno(user.getEpno());
            resultList.setEpname(userinfo.getEpname());
            resultList.setEpno(userinfo.getEpno());

            Table table = tableDao.get(bill.getTableid());
            resultList.setTableno(table.getTableno());

            resultList.setHotelname(organizations.getOgnname());
            resultList.setHoteltel(organizations.getOgntel());
            resultList.setHoteladdress(organizations.getOgnadd());

            //单品
            billdetailedlists = billdetailedlistDao.getDishesByBillidForCheckOutFromBill(bill.getBillid(), 0);
            //套菜
            billdetailedlists1 = billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(bill.getBillid(), 0);
        } else {
            //参数错误
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{put("Printparametererror",null);}});
            return resultMap;
        }
        //识别具体的服务生
        List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        // Package parents without a waiter take the line's user name.
        for (Billdetailedlist billdetailedlist : billdetailedlists1) {
            if (billdetailedlist.getPackageflag() == 1) {
                if (billdetailedlist.getCount() < 0 && ("").equals(billdetailedlist.getWaiterepname())){
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                if ("".equals(billdetailedlist.getWaiterepname())) {
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
                billdetailedlists2.add(billdetailedlist);
            }
        }
        // Without parents, package rows are appended as they are; otherwise each parent is
        // followed by the rows whose packageitemid is its id, and a component without a waiter
        // takes the parent's. Components with no matching parent are then left out.
        if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            for (Billdetailedlist model : billdetailedlists2) {
                billdetailedlists3.add(model);
                for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                    if (Objects.equals(billdetailedlist.getPackageitemid(), model.getBilldetailedid())) {
                        if ("".equals(billdetailedlist.getWaiterepname())) {
                            billdetailedlist.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(billdetailedlist);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        resultList.setBilldetailedlists(billdetailedlists);
        resultMap.put("list", resultList);

        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }

    public Object getMealMarkDishes(String billid) {
        Object object = new Object();


        return object;
    }

    /**
     * Lists every printer device with status 0 and its print bill types, translated into the
     * request language, together with one list of all bill types across devices.
     */
    public Map<String, Object> getPrintqueryinfo(Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        List<PrintReportQueryinfo> printReportQueryinfos = new ArrayList<>();
        List<Printerdevice> printerdevices = printerdeviceDao.getAll();
        List<Printerdevicetypebill> printerdevicetypebillall = new ArrayList<>();
        Language language = new Language();
        // The thread-local i18n map must contain language_id (an Integer), language and contury.
        language.setLanguageid((int) I18nThreadLocal.get().get("language_id"));
        language.setLanguage(I18nThreadLocal.get().get("language").toString());
        language.setCountry(I18nThreadLocal.get().get("contury").toString());
        if (printerdevices != null && printerdevices.size() > 0) {
            for (Printerdevice printerdevice : printerdevices) {
                if (printerdevice.getStatus() != 0){
                    continue;
                }
                List<Printerdevicetypebill> printerdevicetypebillList = new ArrayList<>();
                List<Printerdevicetypebill> printerdevicetypebills = printerdevicetypebillDao.getByPdguid(printerdevice.getPdguid(), "");
                translateprinttypebill(printerdevicetypebills, language);
                if (printerdevicetypebills != null && printerdevicetypebills.size() > 0) {
                    for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
                        // The combined list keeps the first entry per pibguid and leaves out
                        // formats containing "58"; the per-device list keeps the first entry per
                        // pibguid of any format.
                        if (ishaveit(printerdevicetypebill, printerdevicetypebillall, 1)){
                            printerdevicetypebillall.add(printerdevicetypebill);
                        }
                        if (ishaveit(printerdevicetypebill, printerdevicetypebillList, 0)){
                            printerdevicetypebillList.add(printerdevicetypebill);
                        }
                    }
                }

                setvalueforprint(printReportQueryinfos,printerdevice,printerdevicetypebillList);
            }
        }

        resultMap.put("list", printReportQueryinfos);
        resultMap.put("printerinfobill",printerdevicetypebillall);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;
    }

    /**
     * Translates alias names in place; a null or empty list is left as is.
     */
    void translateprinttypebill(List<Printerdevicetypebill> printerdevicetypebills, Language language){
        if (printerdevicetypebills != null && printerdevicetypebills.size() > 0){
            for ( Printerdevicetypebill printerdevicetypebill : printerdevicetypebills){
                printerdevicetypebill.setPitaliasname(printService.translateString(printerdevicetypebill.getPitaliasname(),language));
                printerdevicetypebill.setPibaliasname(printService.translateString(printerdevicetypebill.getPibaliasname(),language));
            }
        }
    }

    /**
     * Copies device fields into a query entry with its bill types; a null device adds nothing.
     */
    void setvalueforprint(List<PrintReportQueryinfo> printReportQueryinfos,
                          Printerdevice printerdevice,
                          List<Printerdevicetypebill> printerdevicetypebills
    ) {
        PrintReportQueryinfo printReportQueryinfo = new PrintReportQueryinfo();
        if (printerdevice != null){
            printReportQueryinfo.setBypdid(printerdevice.getBypdid());
            printReportQueryinfo.setPdguid(printerdevice.getPdguid());
            printReportQueryinfo.setOgnid(printerdevice.getOgnid());
            printReportQueryinfo.setOgnname(printerdevice.getOgnname());
            printReportQueryinfo.setPdno(printerdevice.getPdno());
            printReportQueryinfo.setPdname(printerdevice.getPdname());
            printReportQueryinfo.setPrintbrand(printerdevice.getPrintbrand());
            printReportQueryinfo.setPrintbrandname(printerdevice.getPrintbrandname());
            printReportQueryinfo.setPorttype(printerdevice.getPorttype());
            printReportQueryinfo.setPorttypename(printerdevice.getPorttypename());
            printReportQueryinfo.setPort(printerdevice.getPort());
            printReportQueryinfo.setPapertype(printerdevice.getPapertype());
            printReportQueryinfo.setNotice(printerdevice.getNotice());
            printReportQueryinfo.setBypdname(printerdevice.getBypdname());
            printReportQueryinfo.setStatus(printerdevice.getStatus());
            printReportQueryinfo.setOrder(printerdevice.getOrder());
            printReportQueryinfo.setIsdownload(printerdevice.getIsdownload());
            printReportQueryinfo.setComputerip(printerdevice.getComputerip());
            printReportQueryinfo.setBaudrate(printerdevice.getBaudrate());
            printReportQueryinfo.setIsnostatus(printerdevice.getIsnostatus());
            printReportQueryinfo.setMd5(printerdevice.getMd5());
            printReportQueryinfo.setLocalorremoteflag(printerdevice.getLocalorremoteflag());
            printReportQueryinfo.setPitguid(printerdevice.getPitguid());
            printReportQueryinfo.setLangid(printerdevice.getLangid());
            printReportQueryinfo.setPrinterdevicetypebillList(printerdevicetypebills);
            printReportQueryinfos.add(printReportQueryinfo);
        }
    }

    /**
     * Returns true when no entry in the list has the same pibguid and, for isall 1, the format
     * does not contain "58". Example: a list holding pibguid "A" and a candidate "A" gives false.
     * pibguid and format must be non-null.
     */
    boolean ishaveit(Printerdevicetypebill printerdevicetypebill,
                     List<Printerdevicetypebill> printerdevicetypebillList,int isall){
        boolean result = true;

        if (printerdevicetypebillList != null && printerdevicetypebillList.size() > 0){
            for (Printerdevicetypebill p : printerdevicetypebillList){
                if (p.getPibguid().equals(printerdevicetypebill.getPibguid())){
                    result = false;
                    break;
                }
            }
        }

        if (isall == 1 && printerdevicetypebill.getFormat().contains("58")){
            result = false;
        }


        return result;
    }

    public Map<String, Object> getPrintinfos(PrintReportReq printReportReq) throws Exception {

        // Ids longer than 10 characters are cut to their first 9. Example: a 12-character id keeps
        // 9, while a 10-character id is kept whole.
        if (printReportReq.getPrinterinfoid() != null && printReportReq.getPrinterinfoid().length() > 10) {
            printReportReq.setPrinterinfoid(printReportReq.getPrinterinfoid().substring(0, 9));
        }

        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> paramap = new HashMap<>();
        List<ExceptionalPrintinfo> printerInfoList = new ArrayList<>();
        List<Printerinfoforsearch> printerinfoforsearches = new ArrayList<>();

        paramap.put("pdguid", printReportReq.getPdguid());
        paramap.put("pibguid", printReportReq.getPibguid());
        // A non-empty id must parse as an integer after trimming, otherwise NumberFormatException
        // is thrown; an empty or null id is passed as an empty string.
        paramap.put("printerinfoid", (printReportReq.getPrinterinfoid() != null) && (!printReportReq.getPrinterinfoid().equals("")) ? Integer.parseInt(printReportReq.getPrinterinfoid().trim()) : "");

        printerInfoList = printerinfoDao.getPrintinfos(paramap);

        if (printerInfoList == null) {
            printerInfoList = new ArrayList<>();
        } else {
            doprintinfo(printerInfoList, printerinfoforsearches);
        }

        resultMap.put("list", printerinfoforsearches);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
        return resultMap;

    }


    /**
     * Converts stored print tasks into search entries, parsing header and dish JSON back into
     * objects.
     */
    void doprintinfo(List<ExceptionalPrintinfo> printerInfoList, List<Printerinfoforsearch> printerinfoforsearches){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (printerInfoList.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            for (ExceptionalPrintinfo printerinfo : printerInfoList) {
                Printerinfoforsearch p = new Printerinfoforsearch();
                HeadData headData = new HeadData();
                List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();

                p.setPdguid(printerinfo.getPdguid());
                p.setBypdguid(printerinfo.getBypdguid());
                p.setPitguid(printerinfo.getPitguid());
                p.setPibguid(printerinfo.getPibguid());
                p.setTaskgroup(printerinfo.getTaskgroup());
                p.setPrintinfoendnum(printerinfo.getPrintinfoendnum());
                p.setPrintinfostartnum(printerinfo.getPrintinfostartnum());
                p.setCuttype(printerinfo.getCuttype());
                p.setInfogroupname(printerinfo.getInfogroupname());
                p.setSenderguid(printerinfo.getSenderguid());
                p.setStatus(printerinfo.getStatus());
                // createdate must be at least 19 characters; characters 11 to 19 hold the time
                // part of yyyy-MM-dd HH:mm:ss.
                p.setCreatedate(printerinfo.getCreatedate().substring(11,19));
                p.setPrintername(printerinfo.getPrintername());
                p.setPrinterinfoid(printerinfo.getPrinterinfoid());
                p.setRepairnum(printerinfo.getRepairnum());

                //头部信息
                if (printerinfo.getHeaddata() != null && !printerinfo.getHeaddata().equals("")) {
                    try {
                        Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
                        if (repMap != null) {
                            setheaddata(headData, repMap);
                            p.setHeaddata(headData);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //菜品信息
                if (printerinfo.getDishesdata() != null && !printerinfo.getDishesdata().equals("")) {
                    List<Map<String,Object>> listdishes = null;
                    try {
                        listdishes = mapper.readValue(printerinfo.getDishesdata(), List.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Each dish map must contain dishesname, count, dnname, practiceName,
                    // detailstatus and remark; the remark shown is detailstatus followed by
                    // remark.
                    if (listdishes != null && listdishes.size() > 0) {
                        for (Map<String,Object> o : listdishes) {
                            PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
                            printerDishesdetail.setDishesname(o.get("dishesname").toString());
                            printerDishesdetail.setCount(o.get("count").toString());
                            printerDishesdetail.setDnname(o.get("dnname").toString());
                            printerDishesdetail.setPracticeName(o.get("practiceName").equals("")?"":o.get("practiceName").toString());
                            printerDishesdetail.setRemark((o.get("detailstatus").equals("")?"":o.get("detailstatus").toString()) + (o.get("remark").equals("")?"":o.get("remark").toString()));
                            printerDishesdetails.add(printerDishesdetail);
                        }
                    }
                    p.setDishesdata(printerDishesdetails);
                }
                printerinfoforsearches.add(p);
            }
        }
    }

    /**
     * Every key read here must be present, because equals is called on each value; an empty
     * tableno falls back to tablename.
     */
    void setheaddata(HeadData headData, Map<String, Object>  repMap) {
        headData.setGuid(repMap.get("guid").equals("") ? "" : repMap.get("guid").toString());
        headData.setBlname(repMap.get("blname").equals("") ? "" : repMap.get("blname").toString());
        if (repMap.get("tableno").equals("")){
            headData.setTableno(repMap.get("tablename").equals("") ? "" : repMap.get("tablename").toString());
        }else {
            headData.setTableno(repMap.get("tableno").equals("") ? "" : repMap.get("tableno").toString());
        }

        headData.setTablename(repMap.get("tablename").equals("") ? "" : repMap.get("tablename").toString());
        headData.setPostagename(repMap.get("postagename").equals("") ? "" : repMap.get("postagename").toString());
        headData.setTargettableno(repMap.get("targettableno").equals("") ? "" : repMap.get("targettableno").toString());
        // Times longer than 11 characters keep the part from index 11, so yyyy-MM-dd HH:mm:ss
        // becomes HH:mm:ss; shorter ones are kept whole and an empty one stays empty.
        if (repMap.get("time").equals("")){
            headData.setTime(repMap.get("time").equals("") ? "" : repMap.get("time").toString().substring(11));
        }else if (repMap.get("time").toString().length() > 11){
            headData.setTime(repMap.get("time").toString().substring(11));
        }else {
            headData.setTime(repMap.get("time").toString());
        }
    }

}
