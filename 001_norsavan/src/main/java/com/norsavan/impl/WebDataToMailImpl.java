/*
 * Builds a daily settlement report for every store, for yesterday or for a given date, and
 * delivers it in two ways: as an HTML mail to configured recipients, or as JSON posted to a
 * monitoring endpoint along with store master data. The organization with ognid 1 is treated as
 * the merchant and all others as stores. Each store's bill, detail, payment and rollback figures
 * come from WebDataToEmailDao and are summed into merchant totals. Uploads run in order:
 * organization data first, then settlement data only if that step returns 0. getOrgData and
 * getOrgToMonitors are shared by the public sync entry points.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.DataToEmail;
import com.norsavan.bean.OrgToMonitor;
import com.norsavan.bean.Response;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.Email;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.WebDataToEmailDao;
import com.norsavan.model.Organizations;
import com.norsavan.service.WebDataToMailService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebDataToMailImpl implements WebDataToMailService{
	private Logger log = LoggerFactory.getLogger(WebDataToMailImpl.class);
	/**
	 * DAO for per-store settlement queries; every query receives a map holding "date" and "ognid".
	 */
	@Autowired
	private WebDataToEmailDao webDataToEmailDao;
	/**
	 * DAO for organization rows; its setUpload is also called after each successful upload.
	 */
	@Autowired
	private OrganizationsDao organizationsDao;
	
	/**
	 * Settlement data is sent only after syncOrganizations returns 0, which includes the case of
	 * having no organizations to upload; the null date makes syncOrgData use yesterday.
	 */
	@Override
	public void sendWebDataToMonitor() {
//		同步门店的基础信息
		int flag = syncOrganizations();
//		如果同步失败--则中断
		if(flag != 0){
			return;
		}
//		同步门店的业务信息
		syncOrgData(null);
	}
	
	/**
	 * Passing null selects yesterday; the returned list starts with the merchant total row,
	 * followed by one row per store.
	 */
	@Override
	public List<DataToEmail> syncDailySettlementToMonitor(String date) {
		return getOrgData(date);
	}

	/**
	 * May return null when no organizations are listed for operation.
	 */
	@Override
	public List<OrgToMonitor> syncOrganizationsToMonitor() {
		return getOrgToMonitors();
	}

	/**
	 * Unlike getOrgData, this always reports yesterday, reads the last close-shift time from
	 * getShiftMap instead of the bill map, and keeps totals in local variables rather than in a
	 * summary row.
	 */
	@Override
	public void sendWebDataToMail() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dNow = new Date();
		Date dBefore = new Date();
		// Subtracting one DAY_OF_MONTH lets Calendar roll over month and year boundaries, so a run
		// on the first of a month yields the previous month's last day.
		Calendar calendar = Calendar.getInstance(); //得到日历
		calendar.setTime(dNow);//把当前时间赋给日历
		calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
		dBefore = calendar.getTime(); //得到前一天的时间
		String date = sdf.format(dBefore);
//		查询出所有的门店
		List<Organizations> organizationss = new ArrayList<>();
		organizationss = organizationsDao.getAll();		
//		获取商户名称
		Organizations merchants = organizationss.stream().filter(organization -> organization.getOgnid() == 1).collect(Collectors.toList()).get(0);
		String merchantsName = merchants.getOgnname();
		Map<String, Object> reqMap = new HashMap<String, Object>();	
		// reqMap is reused across loop iterations; only "ognid" is overwritten per store, so
		// "date" stays fixed.
		reqMap.put("date", date);
		log.info("查询日期------>"+date);

		Map<String, Object> billMap = new HashMap<String, Object>();
		Map<String, Object> detailMap = new HashMap<String, Object>();
		Map<String, Object> shiftMap = new HashMap<String, Object>();
		List<DataToEmail> dataToEmails = new ArrayList<>();
		double amount = 0;
		int counterBill = 0;
		double saleTotalFromBill = 0;
		double saleTotalFromDetail = 0;
		double realTotalFromBill = 0;
		double realTotalFromPay = 0;
		for (Organizations organizations : organizationss) {
//			将商户信息排除
			if(organizations.getOgnid() == 1){
				continue;
			}
//			查询出门店的账单销售
			reqMap.put("ognid", organizations.getOgnid());
			billMap = webDataToEmailDao.getBillMap(reqMap);
//			查询出门店的明细销售
			detailMap = webDataToEmailDao.getDetailMap(reqMap);
//			查询出门店的支付实收
			amount = webDataToEmailDao.getPayMap(reqMap);
//			查询出门店的最后关班时间
			shiftMap	= webDataToEmailDao.getShiftMap(reqMap);
//			查询出门店的总反结数量
			counterBill = webDataToEmailDao.getCounterBillNum(reqMap);
//			将信息拼接起来形成对象
			DataToEmail dataToEmail = new DataToEmail();
			dataToEmail.setMerchantName(merchantsName);
			dataToEmail.setStoreCode(organizations.getOgnno());
			dataToEmail.setStoreName(organizations.getOgnname());
			// The DAO maps must contain these keys with non-null values, or toString throws
			// NullPointerException.
			dataToEmail.setBillSale(billMap.get("salePriceForBill").toString());
			dataToEmail.setDetailSale(detailMap.get("salePriceForDetail").toString());
			dataToEmail.setBillRealsale(billMap.get("realPriceForBill").toString());
			// The payment amount is fixed to two decimals here, while bill figures keep whatever
			// text the DAO value produces; later comparisons parse both back to double.
			dataToEmail.setPayRealsale(String.format("%.2f", amount));
			dataToEmail.setRollbackCount(counterBill);
			dataToEmail.setLastBillTime(shiftMap.get("lastShiftTime").toString());
//			计算汇总数值
			saleTotalFromBill = ComputeUtil.add(saleTotalFromBill, Double.parseDouble(dataToEmail.getBillSale()));
			saleTotalFromDetail = ComputeUtil.add(saleTotalFromDetail, Double.parseDouble(dataToEmail.getDetailSale())); 		    	
			realTotalFromBill = ComputeUtil.add(realTotalFromBill, Double.parseDouble(dataToEmail.getBillRealsale()));
			realTotalFromPay = ComputeUtil.add(realTotalFromPay, Double.parseDouble(dataToEmail.getPayRealsale()));
//			将信息添加到集合中
			dataToEmails.add(dataToEmail);
		}
//		开始发送邮件
		log.info("开始发送邮件-->");
		Email email = new Email();
		List<String> emailList = new ArrayList<>();
		// Up to ten recipient addresses are read in order, email1 to email10; null or empty ones
		// are skipped, so the array may be shorter or even empty.
		if(ConfUtil.email1 != null && !ConfUtil.email1.equals("")){
			emailList.add(ConfUtil.email1);
		}
		if(ConfUtil.email2 != null && !ConfUtil.email2.equals("")){
			emailList.add(ConfUtil.email2);
		}
		if(ConfUtil.email3 != null && !ConfUtil.email3.equals("")){
			emailList.add(ConfUtil.email3);
		}
		if(ConfUtil.email4 != null && !ConfUtil.email4.equals("")){
			emailList.add(ConfUtil.email4);
		}
		if(ConfUtil.email5 != null && !ConfUtil.email5.equals("")){
			emailList.add(ConfUtil.email5);
		}
		if(ConfUtil.email6 != null && !ConfUtil.email6.equals("")){
			emailList.add(ConfUtil.email6);
		}
		if(ConfUtil.email7 != null && !ConfUtil.email7.equals("")){
			emailList.add(ConfUtil.email7);
		}
		if(ConfUtil.email8 != null && !ConfUtil.email8.equals("")){
			emailList.add(ConfUtil.email8);
		}
		if(ConfUtil.email9 != null && !ConfUtil.email9.equals("")){
			emailList.add(ConfUtil.email9);
		}
		if(ConfUtil.email10 != null && !ConfUtil.email10.equals("")){
			emailList.add(ConfUtil.email10);
		}
		// Copies the list into the array form that sendMail takes.
		String[] addList = new String[emailList.size()];
		for(int i = 0; i< emailList.size(); i++){
			addList[i] = emailList.get(i);
		}
		log.info("邮件列表"+emailList.toString());		
		// A day with no store rows still sends a mail, whose body says there are no records.
		if(dataToEmails == null || dataToEmails.size() == 0) {
			email.sendMail(merchantsName+"-"+date+"数据情况汇总", "没有记录", addList);
		}else {
			// getDataStr reads the merchant name from the first element, which exists here because
			// this branch requires at least one store row.
			String str = getDataStr(dataToEmails, saleTotalFromBill, saleTotalFromDetail, realTotalFromBill, realTotalFromPay );			
			email.sendMail(merchantsName+"-"+date+"数据情况汇总", str, addList);
		}
	}

	/**
	 * Returns 0 only when the monitor replies with meta code "000000"; an exception, an empty
	 * reply or any other code returns 1.
	 */
	@Override
	public int syncOrgData(String date) {
//		查询组装门店的基础数据
		List<DataToEmail> dataToEmails = getOrgData(date);
//		上传到运维平台
		log.info("上传运维平台运营数据----->" + date + dataToEmails);
		String result = "";
		try {
			String str=JSON.toJSONString (dataToEmails);
			log.info("========" + str);
			// The base URL comes from config key monitor.url, with the second argument as
			// fallback, and "settlement/upload.do" is appended, so a configured value must end
			// with a slash.
			result = HttpClientUtils.toPost(ConfUtil.getString("monitor.url", "http://127.0.0.1:18101/") + "settlement/upload.do", str);
		} catch (Exception e) {
			// The catch covers both JSON serialization and the HTTP call, and the error is logged
			// before returning 1.
			log.error("上传运维平台运营数据异常----->", e);
			return 1;
		}
		if (result != null && !result.equals("")) {
			log.info("上传运维平台基础信息返回----->" + result);
			// A reply without meta or code makes the following check throw instead of returning 1.
			Response response = JSON.parseObject(result, Response.class);
			if (response.getMeta().getCode().equals("000000")) {
//				同步成功之后设置是否上传字段
				organizationsDao.setUpload();
				return 0;
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}
	
	/**
	 * 获取日结数据
	 * @return
	 */
	private List<DataToEmail> getOrgData(String date){
//		查询所有的门店信息
//		排除商户，获取门店账单销售、门店明细销售、门店实际支付、门店最后结账时间、门店反结数量
		if(date == null) {
			// A null date defaults to yesterday, formatted as yyyy-MM-dd.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dNow = new Date();
			Date dBefore = new Date();
			Calendar calendar = Calendar.getInstance(); //得到日历
			calendar.setTime(dNow);//把当前时间赋给日历
			calendar.add(Calendar.DAY_OF_MONTH, -1);  //设置为前一天
			dBefore = calendar.getTime(); //得到前一天的时间
			date = sdf.format(dBefore);
		}
//		查询出所有的门店
		List<Organizations> organizationss = new ArrayList<>();
		// Each non-merchant organization yields one store row; the merchant's uuid, name and code
		// are copied into every row and into the summary row.
		organizationss = organizationsDao.getAll();		
//		获取商户名称
		Organizations merchants = organizationss.stream().filter(organization -> organization.getOgnid() == 1).collect(Collectors.toList()).get(0);
		String merchantName = merchants.getOgnname();
		String merchantUuid = merchants.getUuid();
		String merchantCode = merchants.getOgnno();
		Map<String, Object> reqMap = new HashMap<String, Object>();	
		reqMap.put("date", date);
		log.info("查询日期------>"+date);

		Map<String, Object> billMap = new HashMap<String, Object>();
		Map<String, Object> detailMap = new HashMap<String, Object>();
		List<DataToEmail> dataToEmails = new ArrayList<>();
		double amount = 0;
		int totalCounterBill = 0;
		int totalBillCount = 0;
		int counterBill = 0;
		double saleTotalFromBill = 0;
		double saleTotalFromDetail = 0;
		double realTotalFromBill = 0;
		double realTotalFromPay = 0;
		// Cleared when any store fails the consistency check; it then marks the summary row as
		// erroneous too.
		boolean flag = true;	
		for (Organizations organizations : organizationss) {
//			将商户信息排除
			if(organizations.getOgnid() == 1){
				continue;
			}
//			查询出门店的账单销售
			reqMap.put("ognid", organizations.getOgnid());
			billMap = webDataToEmailDao.getBillMap(reqMap);
//			查询出门店的明细销售
			detailMap = webDataToEmailDao.getDetailMap(reqMap);
//			查询出门店的支付实收
			amount = webDataToEmailDao.getPayMap(reqMap);
//			查询出门店的总反结数量
			counterBill = webDataToEmailDao.getCounterBillNum(reqMap);
//			将信息拼接起来形成对象
			DataToEmail dataToEmail = new DataToEmail();
			dataToEmail.setMerchantUuid(merchantUuid);
			dataToEmail.setMerchantName(merchantName);
			dataToEmail.setMerchantCode(merchantCode);
			dataToEmail.setStoreUuid(organizations.getUuid());
			dataToEmail.setStoreName(organizations.getOgnname());
			dataToEmail.setStoreCode(organizations.getOgnno());
			dataToEmail.setBillSale(billMap.get("salePriceForBill").toString());
			dataToEmail.setDetailSale(detailMap.get("salePriceForDetail").toString());
			dataToEmail.setBillRealsale(billMap.get("realPriceForBill").toString());
			dataToEmail.setPayRealsale(String.format("%.2f", amount));
			dataToEmail.setRollbackCount(counterBill);
			dataToEmail.setSettlementDate(date);
			dataToEmail.setLastBillTime(billMap.get("lastBillCheckTime").toString());
			// billCount must hold an integer string; a decimal text such as "3.0" makes parseInt
			// throw NumberFormatException.
			dataToEmail.setBillCount(Integer.parseInt(billMap.get("billCount").toString()));
			dataToEmail.setErrorMessage("");
//			判断是否数据是正常的
			if((Double.parseDouble(dataToEmail.getBillSale()) == 0 
					|| Double.parseDouble(dataToEmail.getBillSale()) != Double.parseDouble(dataToEmail.getDetailSale()))
					|| Double.parseDouble(dataToEmail.getBillRealsale()) != Double.parseDouble(dataToEmail.getPayRealsale())) {
//				将是否有误数据置为1
				dataToEmail.setIsError(1);
				// Zero-sale stores are flagged but get no lookup, so their errorMessage stays
				// empty; for the others, both lookup texts are joined with ";".
				if(Double.parseDouble(dataToEmail.getBillSale()) != 0) {
//					查询出错误门店信息
					String priceWrong = webDataToEmailDao.findPriceWrong(date, organizations.getOgnid());
					String realPriceWrong = webDataToEmailDao.findRealPriceWrong(date, organizations.getOgnid());
					dataToEmail.setErrorMessage(priceWrong.concat(";").concat(realPriceWrong));
					log.info("错误门店信息("+organizations.getOgnname()+")---->"+dataToEmail.getErrorMessage());
				}
				flag = false;
			}
//			计算汇总数值
			saleTotalFromBill = ComputeUtil.add(saleTotalFromBill, Double.parseDouble(dataToEmail.getBillSale()));
			saleTotalFromDetail = ComputeUtil.add(saleTotalFromDetail, Double.parseDouble(dataToEmail.getDetailSale())); 		    	
			realTotalFromBill = ComputeUtil.add(realTotalFromBill, Double.parseDouble(dataToEmail.getBillRealsale()));
			realTotalFromPay = ComputeUtil.add(realTotalFromPay, Double.parseDouble(dataToEmail.getPayRealsale()));
			totalCounterBill = totalCounterBill + counterBill;
			// billCount is parsed a second time from the map rather than read from the row.
			totalBillCount = totalBillCount + Integer.parseInt(billMap.get("billCount").toString());
//			将信息添加到集合中
			dataToEmails.add(dataToEmail);
		}
		// The summary row has no store fields and carries the formatted totals; inserting it at
		// index 0 shifts every store row by one.
		DataToEmail dataToEmail = new DataToEmail();
		dataToEmail.setMerchantUuid(merchantUuid);
		dataToEmail.setMerchantName(merchantName);
		dataToEmail.setMerchantCode(merchantCode);
		dataToEmail.setBillSale(String.format("%.2f", saleTotalFromBill));
		dataToEmail.setDetailSale(String.format("%.2f", saleTotalFromDetail));
		dataToEmail.setBillRealsale(String.format("%.2f", realTotalFromBill));
		dataToEmail.setPayRealsale(String.format("%.2f", realTotalFromPay));
		dataToEmail.setRollbackCount(totalCounterBill);
		dataToEmail.setSettlementDate(date);
		dataToEmail.setBillCount(totalBillCount);
		// isError is set here only when some store was flagged; otherwise it keeps DataToEmail's
		// default.
		if(!flag) {
			dataToEmail.setIsError(1);
		}
//		将商户信息添加到开头
		dataToEmails.add(0, dataToEmail);
		return dataToEmails;
	}
	
	/**
	 * 获取门店信息
	 * @return
	 */
	private List<OrgToMonitor> getOrgToMonitors(){
		// Returns null, not an empty list, when there are no organizations, and syncOrganizations
		// checks for both.
		List<Organizations> orgList = new ArrayList<>();
		orgList = organizationsDao.getOrgListForOperation();
		if(orgList == null || orgList.size() == 0){
			return null;
		}
		List<OrgToMonitor> list = new ArrayList<>();
		// The merchant is fetched once, and its uuid, code and name are stamped on every row.
		Organizations organizaitons = organizationsDao.getMerchantUuid();
		for (Organizations org : orgList) {
			OrgToMonitor orgToMonitor = new OrgToMonitor();
			orgToMonitor.setCode(org.getOgnno());
			orgToMonitor.setName(org.getOgnname());
			orgToMonitor.setPhone(org.getOgntel());
			orgToMonitor.setUuid(org.getUuid());
			orgToMonitor.setStatus(org.getState());
			orgToMonitor.setMerchantUuid(organizaitons.getUuid());
			orgToMonitor.setMerchantCode(organizaitons.getOgnno());
			orgToMonitor.setMerchantName(organizaitons.getOgnname());
			// The merchant's own row (ognid 1) is included but has isStore left unset, which tells
			// it apart from stores.
			if(org.getOgnid() != 1){
//				门店
				orgToMonitor.setIsStore(1);
			}
			list.add(orgToMonitor);		
		}
		return list;
	}
	
	/**
	 * 上传门店信息
	 *
	 * @return
	 */
	private int syncOrganizations(){
		Map<String, String> paramMap = new HashMap<String, String>();
//		获取所有门店信息
		List<OrgToMonitor> list = getOrgToMonitors();
		if(list == null || list.size() == 0){
			return 0;
		}
		log.info("上传运维平台基础信息----->"+list);
		String result = "";
		try {
			String str=JSON.toJSONString (list);
			log.info("========" + str);
			result = HttpClientUtils.toPost(ConfUtil.getString("monitor.url", "http://127.0.0.1:18101/") + "merchant/upload.do", str);
		} catch (Exception e) {
			// Unlike syncOrgData, the exception is not logged here; the caller only sees 1.
			return 1;
		}
		if (result != null && !result.equals("")) {
			Response response = JSON.parseObject(result, Response.class);
			log.info("上传运维平台基础信息返回----->" + result);
			if (response.getMeta().getCode().equals("000000")) {
//				同步成功之后设置是否上传字段
				organizationsDao.setUpload();
				return 0;
			} else {
				return 1;
			}
		} else {
			log.info("上传运维平台基础信息----->" + "数据返回为空");
			return 1;
		}
	}
	
	/**
	 * 生成邮件的字符串
	 */
	private String getDataStr(List<DataToEmail> dataToEmails, double saleTotalFromBill, double saleTotalFromDetail, double realTotalFromBill, double realTotalFromPay ) {
		// Builds the mail body by string concatenation: a header row, one row per store, and a
		// footer with totals.
		String str = "";
		str += "<html><body>";
		str = str +"<h2>商户名称:"+ dataToEmails.get(0).getMerchantName()+"</h2>";
		str += "<br/>";
		str += "<table border=\"1\">";
		str += "<thead>"
				+ "<tr>"
					+ "<th style=\"text-align:center\">门店名称</th>"
					+ "<th  style=\"text-align:center\">门店编号</th>"
					+ "<th  style=\"text-align:center\">账单销售</th>"
					+ "<th  style=\"text-align:center\">明细销售</th>"
					+ "<th  style=\"text-align:center\">销售差额</th>"
					+ "<th  style=\"text-align:center\">账单实收</th>"
				+ "<th  style=\"text-align:center\">付款实收</th>"
				+ "<th  style=\"text-align:center\">实收差额</th>"
				+ "<th  style=\"text-align:center\">反结数量</th>"
				+ "<th  style=\"text-align:center\">最后关班时间</th>"
				+ "<th  style=\"text-align:center\">未关班数量</th>"
					+ "<th  style=\"text-align:center\">最后一单结账时间</th>";
		str += "</tr></thead>";
		str += "<tbody>";

		for (DataToEmail dataToEmail : dataToEmails) {
			// A row turns red when bill sales differ from detail sales or bill real income differs
			// from payment income, compared as parsed doubles.
			if(Double.parseDouble(dataToEmail.getBillRealsale()) == Double.parseDouble(dataToEmail.getPayRealsale()) 
					&& Double.parseDouble(dataToEmail.getBillSale()) == Double.parseDouble(dataToEmail.getDetailSale())) {
				str += "<tr>";
			}else {
				str += "<tr style='color:red'>";
			}
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getStoreName();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getStoreCode();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getBillSale();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getDetailSale();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			// The difference is computed on values scaled by 100 and then scaled back. Example:
			// bill "10.50" and detail "10.20" give (1050 - 1020) / 100 = 0.30, shown as "0.30".
			str += String.format("%.2f", (Double.parseDouble(dataToEmail.getBillSale()) * 100 - Double.parseDouble(dataToEmail.getDetailSale()) * 100)/ 100 );
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getBillRealsale();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getPayRealsale();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += String.format("%.2f", (Double.parseDouble(dataToEmail.getBillRealsale()) * 100 - Double.parseDouble(dataToEmail.getPayRealsale()) * 100)/ 100 );
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getRollbackCount();
			str += "</td>";
			
			str += "<td  style=\"text-align:center\">";
			str += dataToEmail.getLastBillTime();
			str += "</td>";

			str += "</tr>";
		}
		str += "</tbody>";
		str += "<tfoot>";
		// The footer applies the same red rule to the totals passed in, using exact double
		// equality.
		if(saleTotalFromBill == saleTotalFromDetail && realTotalFromBill == realTotalFromPay) {
			str += "<tr>";
		}else {
			str += "<tr style='color:red'>";
		}
		str +=   "<td style=\"text-align:center\">合计</td>"
					+ "<td  style=\"text-align:center\"></td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", saleTotalFromBill)+"</td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", saleTotalFromDetail)+"</td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", ComputeUtil.sub(saleTotalFromBill, saleTotalFromDetail))+"</td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", realTotalFromBill)+"</td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", realTotalFromPay)+"</td>"
					+ "<td  style=\"text-align:center\">"+String.format("%.2f", ComputeUtil.sub(realTotalFromBill, realTotalFromPay))+"</td>"
					+ "<td style=\"text-align:center\"></td>"
					+ "<td  style=\"text-align:center\"></td>"
					+ "<td  style=\"text-align:center\"></td>"
					+ "<td  style=\"text-align:center\"></td>";
			str += "</tr></tfoot></table></body></html>";
		return str;
	}
}
