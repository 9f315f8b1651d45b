package com.norsavan.impl;

import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.BusinessIncomeBean2;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService{

	@Autowired
	private BillDao billDao;
	
	@Autowired
	private TableDao tableDao;
	
	@Autowired
	private OrganizationsDao organizationsDao;
	
	@Autowired
	private OgnperiodschemeDao ognperiodschemeDao;
	
	@Autowired
	private PeriodschemetimeDao periodschemetimeDao;
	
	@Autowired
	private BillshiftDao billshiftDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	
	@Override
	public List<BusinessDailyBean> getBusinessDaily(Map<String, Object> reqMap) {
		// Rows are returned grouped by item type 1, 2 and 3, each group ending in its summary row,
		// with one type 4 day-information row always last, even when no bill rows are found.
		List<BusinessDailyBean> resultList = new ArrayList<BusinessDailyBean>();
		List<BusinessDailyBean> bdbList = billDao.getBusinessDaily(reqMap);
		if(null != bdbList && bdbList.size() > 0){
			double saletotalamount = 0;
			List<BusinessDailyBean> srList = bdbList.stream().filter(bdb1 -> bdb1.getItemtype() == 1).collect(Collectors.toList());
			if(null != srList && srList.size() > 0){
				// The total is queried per item type, so reqMap is changed before each call, and
				// the last itemtype set stays in reqMap for the later DAO calls.
				reqMap.put("itemtype", 1);
				saletotalamount = billDao.getSaleTotalAmount(reqMap);
				for(BusinessDailyBean sr:srList){
					sr.setOccurcount("");
					// The share is rounded to four places before scaling, e.g. 250 of 1000 gives
					// 0.25, shown as 25 percent.
					sr.setSalepercent(ComputeUtil.mul(ComputeUtil.div(sr.getSaleamount(), saletotalamount, 4), 100.0000) + "%");
					sr.setSaletotalamount(saletotalamount);
				}
				// The summary row repeats the group total as its own amount and is fixed at 100%.
				BusinessDailyBean srhz = new BusinessDailyBean();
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
		 // This uses the first organization and its first period scheme, so both lists must be
		 // non-empty or get(0) throws.
		 ognperiodscheme = (Ognperiodscheme) ognperiodschemeDao.getByOgnid(orgList.get(0).getOgnid()).get(0);//需确定有数据

		 Periodschemetime periodschemetime = new Periodschemetime();
		 periodschemetime = periodschemetimeDao.get(ognperiodscheme.getPstid());
		 //统计已启用的时段数量
		 int ptids=0,ptidss = 0;
			// Counts which of the first four periods are enabled; the fifth is checked after the
			// loop, so ptidss ends between 0 and 5.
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
		 // Capacity is tables times enabled periods, then times days below, e.g. 10 tables, 3
		 // periods and 7 days give 210.
		 tables = Integer.valueOf(resMap.get("tablesNum").toString()) * ptidss;//全部桌台数量
		 members = Integer.valueOf(resMap.get("membersNum").toString()) * ptidss;//全部桌台最大人数
		 //获取时间间隔天数，获取时间选择的天数
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			long nd = 1000*24*60*60;
			try {
				long diff=sd.parse(reqMap.get("enddate").toString()).getTime()-sd.parse(reqMap.get("startdate").toString()).getTime();
				// The +1 counts both end dates, so equal start and end dates count as one day. If
				// parsing fails, capacity stays at one day.
				long day=diff/nd+1;
				tables = (int) (tables * day);
				members = (int) (members * day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 // The queries below read the date range under these key names, so startdate and enddate
		 // are copied across.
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
		 // Occupied guests include those on shared tables, added to the open-table guest count.
		 memerNum = Double.valueOf(map.get("memberNum").toString()) +Double.valueOf(shareMap.get("memberNum").toString());
		 
		  BusinessIncomeBean2 businessIncomeBean2 = new BusinessIncomeBean2();
		  businessIncomeBean2.setTablesCount(Integer.parseInt(map4.get("checkOutTables").toString()));//已结账桌台数
		  // Zero capacity gives 0.0 instead of dividing by zero; the result is rounded to two
		  // places through String.format.
		  businessIncomeBean2.setTablesPercent(tables == 0? 0.0 : Double.valueOf(String.format("%.2f", tableNum/tables*100)));
		  businessIncomeBean2.setTablesAverage(String.format("%.2f", Double.parseDouble(map3.get("tableSalePrice").toString())));
		  businessIncomeBean2.setTablesReal(String.format("%.2f", Double.parseDouble(map3.get("tableRealPrice").toString())));
		  businessIncomeBean2.setMembersCount(Integer.parseInt(map4.get("checkOutMembers").toString()));
		  businessIncomeBean2.setMembersPercent(members == 0? 0.0 : Double.valueOf(String.format("%.2f", memerNum/members*100)));
		  businessIncomeBean2.setMembersAverage(String.format("%.2f", Double.parseDouble(map3.get("memberSalePrice").toString())));
		  businessIncomeBean2.setMembersReal(String.format("%.2f", Double.parseDouble(map3.get("memberRealPrice").toString())));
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

	
}
