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

/**
 * This class builds the dish sales report and the per-dish detail behind it. Both results are
 * returned as maps with code, msg and list.
 */
@Service
public class ReportServiceImpl implements ReportService {

	private volatile boolean invokstatus = false;

	private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Autowired
	private OgnperiodschemeDao ognperiodschemeDao;
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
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
	@Autowired
	private CarryOverDateService carryOverDateService;

	/**
	 * This method lists the individual order lines of one dish for one day and blid, with one bean
	 * per non-package-item row.
	 */
	@Override
	public Map<String, Object> getSaleReportInfo(int dishesid, String time, int blid) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SaleReportInfoBean> resultList = new ArrayList<SaleReportInfoBean>();

		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

		List<Billdetailed> billdetaileds = new ArrayList<Billdetailed>();
		Map<String, Object> getBillMap = new HashMap<String, Object>();
		getBillMap.put("dishesid", dishesid);
		getBillMap.put("blid", blid);
		try {
			// If time does not parse as yyyy-MM-dd, sendtime is left out of the query map and the
			// query runs without it.
			getBillMap.put("sendtime", sFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		billdetaileds = billdetailedDao.getByDishesId(getBillMap);
		for (Billdetailed billdetailed : billdetaileds) {
			// Package items are skipped as rows of their own because their surcharges are folded
			// into the parent's price below.
			if (billdetailed.getPackageitemid() != 0) {
				continue;
			}
			SaleReportInfoBean saleReportBean = new SaleReportInfoBean();
			Bill bill = new Bill();
			Dishes dishes = new Dishes();
			Practice practice = new Practice();
			Dictionary dictionary = new Dictionary();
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
			// A package parent's price absorbs each child's rpjiajiaamount and weightprice. For
			// example, parent 30 with one child adding 2 and 5 gives 37. Only children returned by
			// the same getByDishesId query are counted.
			if (billdetailed.getPackageflag() == 1) {
				for (Billdetailed billdetailed2 : billdetaileds) {
					if (billdetailed2.getPackageitemid() == billdetailed.getBilldetailedid()) {
						saleReportBean.setPrice(ComputeUtil.add(ComputeUtil.add(saleReportBean.getPrice(), billdetailed2.getRpjiajiaamount()),
								billdetailed2.getWeightprice()));
					}
				}
			}
			saleReportBean.setIsnoweighing(billdetailed.getIsnoweighing());
			saleReportBean.setCzcount(billdetailed.getCzcount());
			// Weighed dishes are totalled by czcount rather than count, e.g. 37 × 1.5 = 55.5.
			if (billdetailed.getIsnoweighing() == 1) {
				saleReportBean.setTotalprice(ComputeUtil.mul(saleReportBean.getPrice(), billdetailed.getCzcount()));
			} else {
				saleReportBean.setTotalprice(ComputeUtil.mul(saleReportBean.getPrice(), billdetailed.getCount()));
			}
			if (billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0) {
				saleReportBean.setFreeprice(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getCount()));
			} else {
				saleReportBean.setFreeprice(0);
			}
			if (billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0) {
				// This is price × count × (100 − discount) / 100, e.g. 20 × 2 × (100 − 80) / 100 =
				// 8. Unlike the total, it uses the row's own price without package surcharges.
				saleReportBean.setDiscountprice(
						billdetailed.getPrice() * billdetailed.getCount() * ((100.0 - billdetailed.getDiscount()) / 100.0));
			} else {
				saleReportBean.setDiscountprice(0);
			}
			// A non-positive count marks a return, so its send time is reported as backtime
			// instead.
			if (billdetailed.getCount() > 0) {
				saleReportBean.setSendtime(sdf.format(billdetailed.getSendtime()));
			} else {
				saleReportBean.setBacktime(sdf.format(billdetailed.getSendtime()));
			}
			resultList.add(saleReportBean);
		}
		resultMap.put("code", "0");
		// The message is keyed by its text with a null value.
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		resultMap.put("list", resultList);
		return resultMap;
	}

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
	 * This method builds the aggregated rows from the bill or billlist tables. It translates the
	 * names, expands member-priced meals, and normalises counts, prices and names for display.
	 */
	private List<SaleReportBean> getSaleReportList(SaleReportReq saleReportReq) {
		List<SaleReportBean> resultList = new ArrayList<SaleReportBean>();
		// sysdate is used only by report types 1 and 2.
		String sysdate = carryOverDateService.getDate(1);
		Map<String, Object> getDishMap = new HashMap<String, Object>();
		getDishMap.put("rcids", saleReportReq.getRcids());
		getDishMap.put("dishesid", saleReportReq.getDishesid());
		getDishMap.put("dishesno", saleReportReq.getDishesno());
		getDishMap.put("mnemonic", saleReportReq.getMnemonic());
		getDishMap.put("isrecommend", saleReportReq.getIsrecommend());
		int epid = 0;
		int epidKey = 0;
		// An employee number is resolved only when it is non-empty. Otherwise 0 is passed.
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
		// querymode defaults to 2 when the request leaves it null.
		getBillMap.put("querymode", saleReportReq.getQuerymode() == null ? 2 : saleReportReq.getQuerymode());
		// When billtype is 0, the billlist tables are read. Otherwise the bill tables are read by
		// type: 1 is the shift for sysdate and payuser, 2 is sysdate, and 3 is a start/end range.
		// Any other type leaves bills empty, so an empty list is returned. getBlids and getShifts
		// must not be null, and empty lists are passed to the query as null.
		if (saleReportReq.getBilltype() != null && saleReportReq.getBilltype() == 0) {
			getBillMap.put("blids", saleReportReq.getBlids().size() == 0 ? null : saleReportReq.getBlids());
			billlists = billlistDao.getForReport(getBillMap);
		} else {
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
		// No bills means no detail query, so the empty list is returned.
		if (saleReportReq.getBilltype() != null && saleReportReq.getBilltype() == 0) {
			if (billlists == null || billlists.size() == 0) {
				return resultList;
			}
		} else {
			if (bills == null || bills.size() == 0) {
				return resultList;
			}
		}
		getDishMap.put("type", saleReportReq.getCommittype());
		getDishMap.put("cdids", saleReportReq.getCdids());
		getDishMap.put("ispractice", saleReportReq.getIspractice());
		getDishMap.put("epid", epidKey);
		getDishMap.put("ispackageflag", saleReportReq.getIspackageflag());
		// Bill ids are collected in both branches to fetch the per-member rows for the same bills.
		List<Integer> billids = new ArrayList<Integer>();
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
			resultList = billdetailedDao.getForSaleReport(getDishMap);
		}
		List<SaleReportBean> saleReportBeans1 = null;
		List<SaleReportBean> saleReportBeans2 = null;
		if (resultList != null && resultList.size() != 0) {
			for (SaleReportBean saleReportBean : resultList) {
				saleReportBean.setDishesname(languageDicService.baseDataTranslate("dishes", saleReportBean.getDishesid(), saleReportBean.getDishesname()));
				saleReportBean.setPracticename(languageDicService.baseDataTranslate("practice", saleReportBean.getPracticeid(), saleReportBean.getPracticename()));
				saleReportBean.setDnname(languageDicService.baseDataTranslate("dictionary", saleReportBean.getDnid(), saleReportBean.getDnname()));
				saleReportBean.setRcname(languageDicService.baseDataTranslate("reportcategory", saleReportBean.getRcid(), saleReportBean.getRcname()));
				saleReportBean.setFatherrcname(languageDicService.baseDataTranslate("reportcategory", saleReportBean.getFatherrcid(), saleReportBean.getFatherrcname()));
			}
			// Rows are split by mealmark. Rows other than 1 are returned as they are, while rows
			// with 1 are replaced below by one row per member type.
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
		List<Map<String, Object>> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBillids(billids);
		// Member expansion needs both member rows for the collected bills and mealmark-1 rows. If
		// either is empty, mealmark-1 rows are dropped from the result. A committype other than 1,
		// 2 or 3 also yields no member rows.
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
						// The copy goes from saleReportBean into saleReportBean1. A failed copy is
						// swallowed, which leaves a partly filled bean that is still merged.
						BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
						try {
							BeanUtils.copyProperties(saleReportBean, saleReportBean1);
						} catch (Exception e) {

						}
						saleReportBean1.setMembertype(Integer.parseInt(billdetailedMember.get("membertype").toString()));
						saleReportBean1.setDishesname(billdetailedMember.get("membername") + "-" + saleReportBean1.getDishesname());
						saleReportBean1.setCount(Integer.parseInt(billdetailedMember.get("membernum").toString()));
						saleReportBean1.setPrice(Double.parseDouble(billdetailedMember.get("pricea").toString()));
						// A member row joins an existing regular row only if dish id, prefixed
						// name, member type and price all match exactly (the price is compared as
						// a double with ==). Its count is then added, e.g. two "Adult-Buffet" rows
						// at 88 with counts 2 and 3 become one row with count 5. If nothing
						// matches, the row is appended at the end.
						if (saleReportBeans1.size() > 0) {
							for (int j = 0; j < saleReportBeans1.size(); j++) {
								if (saleReportBeans1.get(j).getDishesid() == saleReportBean1.getDishesid()
										&& saleReportBeans1.get(j).getDishesname().equals(saleReportBean1.getDishesname())
										&& saleReportBeans1.get(j).getMembertype() == saleReportBean1.getMembertype()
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
		// An empty list is returned rather than null.
		if (saleReportBeans1 == null || saleReportBeans1.size() == 0) {
			return saleReportBeans1;
		}
		for (SaleReportBean saleReportBean : saleReportBeans1) {
			// Weighed dishes that have a weight report the weight as the count, with the catty
			// unit name.
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() != 0) {
				saleReportBean.setCount(saleReportBean.getCzcount());
				saleReportBean.setDnname(languageDicService.getMessageSourceName("Jin(Catty)", "斤"));
			}
			// Counts are made positive so returned dishes read as quantities.
			saleReportBean.setCount(Math.abs(saleReportBean.getCount()));
			// Weighed dishes not yet weighed whose practice has practicetype 1 are shown at price
			// 0.
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() == 0 && saleReportBean.getPracticetype() == 1) {
				saleReportBean.setPrice(0);
			}
			// Member-expanded rows keep mealmark 1 from the copied bean, so their unit price
			// becomes a line total here. For example, count 5 at 88 gives 440, and avgprice then
			// yields 88 again.
			if (saleReportBean.getMealmark() == 1) {
				saleReportBean.setPrice(ComputeUtil.mul(saleReportBean.getCount(), saleReportBean.getPrice()));
			} else {
				saleReportBean.setPrice(Math.abs(saleReportBean.getPrice()));
			}
			// The average is price / count rounded to two decimals, e.g. 100 / 3 gives 33.33. It
			// is 0 when either value is 0, which avoids dividing by zero.
			saleReportBean.setAvgprice(saleReportBean.getPrice() == 0 || saleReportBean.getCount() == 0 ? 0
					: Math.abs(Double.valueOf(String.format("%.2f", Double.valueOf(saleReportBean.getPrice()) / Double.valueOf(saleReportBean.getCount()))).doubleValue()));
			// Practice names are appended only when the request does not group by practice, e.g.
			// "Fish(Steamed)". The unweighed marker below is added after this suffix.
			if ((saleReportReq.getIspractice() == null || saleReportReq.getIspractice() == 0) && saleReportBean.getPracticeid() != 0) {
				saleReportBean.setDishesname(saleReportBean.getDishesname() + "(" + saleReportBean.getPracticename() + ")");
			}
			if (saleReportBean.getIsnoweighing() == 1 && saleReportBean.getCzcount() == 0) {
				saleReportBean.setDishesname(saleReportBean.getDishesname().concat("(未称重)"));
			}
		}
		return saleReportBeans1;
	}

}
