package com.norsavan.impl;

import com.norsavan.bean.BillQueryBean;
import com.norsavan.bean.BusinessIncomeBean1;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Report-building methods: income breakdowns by discount and payment type,
 * and the generation of the daily business bill query for a date range.
 */
@Service
public class ReportServiceImpl implements ReportService {
	/**
	 * Set while buildBillReportB is generating. A second caller that sees it gets the "Generating"
	 * message instead of running alongside. It is cleared on the normal path and in both catch
	 * blocks.
	 */
	private volatile boolean invokstatus=false;

	@Autowired
	private BillDao billDao;

	@Autowired
	private BillpayDao billpayDao;

	@Autowired
	private MembergradeDao membergradeDao;

	@Autowired
	private LanguageDicService languageDicService;

	@Autowired
	private CarryOverDateService carryOverDateService;

	/**
	 * Builds the discount breakdown. The eight fixed discount rows come first, always added even
	 * at zero. Then each payment coupon with a nonzero amount gets a row. Every row shows its
	 * share of the combined total.
	 */
	public List<BusinessIncomeBean1> getList2(Map<String, Object> searchMap) {
		double totalAmount = 0;
		List<BusinessIncomeBean1> bean1s = new ArrayList<BusinessIncomeBean1>();
		Map<String, Object> map = new HashMap<>();
		map = billDao.getDiscountForPosReport(searchMap);

		// Each key must hold a Double, or the cast throws. This sum plus the coupon amounts below
		// is the base for every percent.
		totalAmount += (double) map.get("pricediffAmount") ;// 会员优惠
		totalAmount += (double) map.get("freeAmount") ;// 赠送
		totalAmount += (double) map.get("discountAmount1") ;// 订单折扣
		totalAmount += (double) map.get("discountAmount2") ;// 满减优惠
		totalAmount += (double) map.get("dandiscountAmount") ;// 单品折扣
		totalAmount += (double) map.get("changeAmount") ;// 抹零
		totalAmount += (double) map.get("specialoffer") ;// 特价优惠
		totalAmount += (double) map.get("buyAgainAmount") ;// 再买优惠

		List<Map<String, Object>> map1 = new ArrayList<>();
		// Written into the caller's map, which filters the query.
		searchMap.put("type", 0);
		map1 = billpayDao.selectCouponForPosReport(searchMap);
		if(map1==null){
			map1=new ArrayList<>();
		}

		for (Map<String, Object> map2 : map1) {
			if (map2.get("storedOrfreeamount") != null) {
				totalAmount+=(double)map2.get("storedOrfreeamount");
			}

		}

		/********* 汇总优惠 */
		BusinessIncomeBean1 model = new BusinessIncomeBean1();
		model.setProject(languageDicService.getMessageSourceName("Memberdiscount","会员优惠"));
		model.setFrequency(Integer.valueOf(map.get("pricediffAmount_count").toString()));
		model.setAmount(String.format("%.2f", map.get("pricediffAmount")));
		// Rounded to two decimals through text: 30 of a 70 total gives 42.857..., stored as 42.86.
		// A zero total yields 0.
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
			// pmid 1003 always gets the suffix. Other payments here get it only with paymode 1 and
			// a shishoupercent other than 100, where a missing value counts as 100. pmtype 4 or
			// pmid 1 get it when the amount is nonzero.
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
	 * Builds income by payment method and merges business-day amounts into coupon rows with the
	 * same pmid. Returns the rows under "list" and their sum under "total".
	 */
	public Map<String,Object> getList3(Map<String, Object> searchMap) {
		Map<String,Object> resultMap=new HashMap<>();
		double totalAmount = 0;
		List<BusinessIncomeBean1> bean1s = new ArrayList<BusinessIncomeBean1>();

		List<Map<String, Object>> map1 = new ArrayList<>();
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
			for (Map<String, Object> map : mapList) {
				// pmid values are matched as text, so Integer and Long ids compare equal.
				list = map1.stream().filter(i -> i.get("pmid").toString().equals(map.get("pmid").toString())).collect(Collectors.toList());
				if(list!=null&&list.size()>0){
					totalAmount+=Double.parseDouble(map.get("amount").toString());
					// The matched row is replaced by a new map holding only the listed keys. The
					// merged row moves to the end and loses shishoupercent, which the income loop
					// then reads as 100. Only the first row with this pmid is merged.
					map1.remove(list.get(0));
					list.get(0).put("storedOrfreeamount",Double.parseDouble(list.get(0).get("storedOrfreeamount").toString())+Double.parseDouble(map.get("amount").toString()));
					list.get(0).put("storedpay",BigDecimal.valueOf(ComputeUtil.add(Double.parseDouble(list.get(0).get("storedpay").toString()),Double.parseDouble(map.get("storedpay").toString()))));
					list.get(0).put("paycount",Integer.parseInt(list.get(0).get("paycount").toString())+Integer.parseInt(map.get("frequency").toString()));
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
					// The amount is stored as the DAO returns it. The income loop casts
					// storedOrfreeamount to double, so it must be a Double.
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

			// Rows for pmtype 4, pmid 1 and pmid 1003 are never combined. Any other pmid already
			// in the list gets this row's amount and count added instead of a new line.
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
			if (pmtype != 4 && pmid != 1) {
				if (pmid == 1003) {
					pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
				} else {
					// Rows rebuilt by the merge above have no shishoupercent, so they never get
					// the suffix.
					if(shishoupercent != 100){
						pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
					}
				}
			} else {
				pmname += languageDicService.getMessageSourceName("Receivedamount","实收");
			}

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
	 * Generates daily bill data for startdate to enddate, then returns the request's bill query
	 * with a message key for translation.
	 */
	public Map<String,Object> buildBillReportB(Map<String,Object> reqMap) {
		Map<String,Object> resultMap=new HashMap<>();

		if(invokstatus){
			resultMap.put("code","0");
			resultMap.put("msg",new HashedMap(){{put("Generating,pleasewait...",null);}});
			return resultMap;
		}else{
			// Checked again under the lock so two callers that both read false cannot both claim
			// the flag.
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

		// Compared as text with the request dates and parsed with sdf, so it must use the
		// yyyy-MM-dd form.
		String dayvalue = carryOverDateService.getDate(1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 小写的mm表示的是分钟
		String startdate = reqMap.get("startdate").toString();
		String enddate = reqMap.get("enddate").toString();
		if (startdate.equals(enddate)) {// 只选一天日期为同一天时
			try {
				// The current business day is rebuilt on every call. A past day is built only when
				// no rows exist for it.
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
				// After a failure the method still runs the final query and returns code "0".
				invokstatus=false;
				e.printStackTrace();
			}
		} else {
			try{
				// A range starting on the current day is rebuilt in one call with the request's
				// own map.
				if (startdate.equals(dayvalue)) {// 为当天时
					billDao.updateBillReportB(reqMap);
				} else {// 查多天时
					// 当开始日期不晚于当天时
					if (sdf.parse(startdate).getTime() <= sdf.parse(dayvalue).getTime()) {
						int j = 0;
						if (enddate.equals(dayvalue)) {
							Map<String, Object> rMap = new HashMap<String, Object>();
							rMap.put("startdate", enddate);
							rMap.put("enddate", enddate);
							billDao.updateBillReportB(rMap);
							// The current day was built just above, so the loop stops one day
							// short. For a four-day range ending on the current day the difference
							// is 3 days, j is 2, and days 0 to 2 are built here.
							j = (int) ((sdf.parse(enddate).getTime() - sdf.parse(startdate).getTime()) / 86400000) - 1;
						} else {
							// i runs from 0 to j inclusive, covering start through end. Each day
							// is built only if it has no bill query rows yet.
							j = (int) ((sdf.parse(enddate).getTime() - sdf.parse(startdate).getTime()) / 86400000);
						}
						for (int i = 0; i <=j; i++) {
							if (sdf.parse(startdate).getTime() + i * 24L * 60 * 60 * 1000 <= sdf.parse(enddate).getTime()) {
								// The per-day map carries only startdate and enddate, so other
								// request keys do not reach the per-day build.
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
		// Released before the final read, so another caller may start generating while this one
		// queries.
		invokstatus=false;
		List<BillQueryBean> bqbList = billDao.getBillQuery(reqMap);
		// Month and day for the message come from startdate only, even for a range.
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
}
