/*
 * Turns a takeout order into queued print jobs and tidies the order's platform note. The delivery
 * and checkout print methods load the order and its linked Bill, fetch printer bindings by fixed
 * keys, and for each bound printer build a HeadData header. Each header is serialised with Jackson
 * along with a single DishesData whose remark holds the whole item table, and the pair is stored
 * as a Printerinfo row. getDishesData lays out that table in fixed-width columns, using
 * sortbilldetailedlistList to split packaging and delivery fee rows from dish rows, ismore to add
 * spec names, and newlineDishesname to wrap long names. After printing, each method raises a print
 * counter on the order, and that counter changes copy counts and reprint rules on later calls.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.MenuDishesBean;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.MenudishesDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.CacheService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The instance holds only injected collaborators and a logger, so separate calls share no state
 * here; what they share lives in the database rows they read and update.
 */
@Service
public class BillPrintServiceImpl implements BillPrintService {

	Logger logger = LoggerFactory.getLogger(BillPrintServiceImpl.class);

	@Autowired
	private PrintService printService;
	
	@Autowired
	private TakeoutfoodbillDao takeoutfoodbillDao;

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;

	@Autowired
	private PrinterdeviceDao printerdeviceDao;

	@Autowired
	private PrinterinfoDao printerinfoDao;

	@Autowired
	private OrganizationsDao organizationsDao;

	@Autowired
	private BillpayDao billpayDao;

	@Autowired
	private BillDao billDao;

	@Autowired
	private BilldetailedDao billdetailedDao;

	@Autowired
	private BillbackdetailedDao billbackdetailedDao;

	@Autowired
	private PaymentDao paymentDao;

	@Autowired
	private UserinfoDao userinfoDao;

	@Autowired
	private ParametersettingDao parametersettingDao;

	@Autowired
	private EinvoiceDao einvoiceDao;
	
	/**
	 * Supplies the Organizations record used for the shop name, phone and address on every header,
	 * and the reservationtime that gates delivery jobs.
	 */
	@Autowired
	private CacheService cacheService;
	
	@Autowired
	private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

	@Autowired
	private InvoiceService invoiceService;


	@Autowired
	private MenudishesDao menudishesDao;
	
	/**
	 * Queues delivery slips for one takeout order and returns a map whose code is "1" when the
	 * order has no bill number or no matching Bill, and "0" otherwise, even if no printer matched.
	 * It expects getTakeOutBillBean to find the order, because the result is used without a null
	 * check.
	 */
	public Map<String,Object> takeOutFoodBillDeliveryPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq) throws JsonProcessingException
	{
		Map<String,Object> resultMap = new HashMap<String,Object>();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();
		// Request type 1 selects the first binding key and later requires the printer to match the
		// caller's computer IP; any other type uses the second key and looks the printer up by its
		// guid alone.
		if(takeOutFoodBillPrintReq.getType() == 1){
			map.put("pitguid", "1");
		}else{
			map.put("pitguid", "3");
		}
		// Both fixed bill keys are passed together, so getByPitWithPib receives one map holding
		// the task key and both bill keys.
		map.put("pibguid", "22");
		map.put("pibguid58", "62");
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Organizations organizations = cacheService.getOrganizations();
		
		Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBean(takeOutFoodBillPrintReq.getOrderid());
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);

		// The two early returns report the same message map, a HashedMap with the single key
		// "Billnumberdoesnotexist" mapped to null, and leave the order's print counter unchanged.
		if(takeoutfoodbill.getBillno() == null){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{
			    put("Billnumberdoesnotexist",null);
			}});
			return resultMap;
		}

		Bill billlist = billDao.getByBillno(takeoutfoodbill.getBillno());
		if(billlist == null){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{
			    put("Billnumberdoesnotexist",null);
			}});
			return resultMap;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cacheService.getParameterSetting();
		// The amount includes the delivery fee unless deliverytype is -1. For example, a
		// totalprice of 50 and a deliverypay of 5 give 55, while deliverytype -1 gives 50.
		double amount = takeoutfoodbill.getDeliverytype()==-1?takeoutfoodbill.getTotalprice():ComputeUtil.add(takeoutfoodbill.getTotalprice(), takeoutfoodbill.getDeliverypay());
		// Built like amount but from total instead of totalprice. It is stored on the bill as
		// grantinvoice, but the bill is saved only in the invoice branch below.
		double amount_invoice = takeoutfoodbill.getDeliverytype()==-1?takeoutfoodbill.getTotal():ComputeUtil.add(takeoutfoodbill.getTotal(), takeoutfoodbill.getDeliverypay());
		billlist.setGrantinvoice(amount_invoice);
		List<String> qrCodes = new ArrayList<String>();
		String qrcode = "";
		// Only the first comma-separated entry is kept, so a stored value "a,b" yields "a".
		if(billlist.getQrcode() != null && !billlist.getQrcode().equals("")){
			qrcode = billlist.getQrcode().split(",")[0];
		}
		
		//已开票----查询开票二维码
		if(takeoutfoodbill.getInvoiceinfo() != null && !takeoutfoodbill.getInvoiceinfo().equals("")){
			// For an order with invoice info, invoiceService.invoiceGet is asked in mode 3. A
			// non-empty result replaces the bill's own QR code with its first entry and saves the
			// bill, which also stores the grantinvoice set above.
			qrCodes = invoiceService.invoiceGet(null, billlist, 3, null);
			if(!Utils.isListNull(qrCodes)){
				qrcode = qrCodes.get(0);
				billDao.update(billlist);
			}
		}
		
		// Bindings whose platform list excludes this order's source are skipped by
		// takeoutfoodbillIsprint, so each remaining binding yields at most one job.
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			if(takeoutfoodbillIsprint(printerdevicetypebill,takeoutfoodbill))
			{
				Printerdevice printerdevice = new Printerdevice();
				if(takeOutFoodBillPrintReq.getType() == 1){
					printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),takeOutFoodBillPrintReq.getComputerip());
				}else{
					printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				}
				
				// A binding whose printer is not found, or does not match the IP for type 1,
				// produces no job, and the loop moves on.
				if (printerdevice == null) {
					continue;
				}
				else {
					Printerinfo printerinfo = new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					// An empty or null backup printer id is replaced with a fixed placeholder GUID
					// string, so the column is never left empty.
					printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					// A fresh random task group is made for each job, so jobs from the same call
					// are not grouped together.
					printerinfo.setTaskgroup(UUID.randomUUID().toString());
					printerinfo.setSenderguid(printerdevice.getComputerip());
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					printerinfo.setInfogroupname("");
					printerinfo.setStatus(0);
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					printerinfo.setCreatedate(new Date());
					HeadData headData = new HeadData();
					// memberinfo shows totalprice minus total with two decimals. For example, 60
					// and 52.5 give "7.50".
					headData.setMemberinfo(String.format("%.2f",ComputeUtil.sub(takeoutfoodbill.getTotalprice(),takeoutfoodbill.getTotal())));
					//计算退款金额
					Backtakeoutfoodbill backtakeoutfoodbill = backtakeoutfoodbillDao.getBacktakeOutBill(takeoutfoodbill.getOrderid(), takeoutfoodbill.getOutorderid(), 1);
					// benefitPrice adds refundprice times partcount over the items of the
					// back-order record found with flag 1. For example, two parts at 3.00 and one
					// at 4.50 give 10.50, and it stays 0 when no record exists.
					double benefitPrice = 0;
					if(backtakeoutfoodbill != null){
						List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetailedList = backtakeoutfoodbill.getPartItem();
						for(Backtakeoutfoodbilldetailed backtakeoutfoodbilldetailed : backtakeoutfoodbilldetailedList){
							benefitPrice += ComputeUtil.mul(backtakeoutfoodbilldetailed.getRefundprice(), backtakeoutfoodbilldetailed.getPartcount());
						}
					}
					// The printed net total is total, plus deliverypay unless deliverytype is -1,
					// minus the refunds. For example, 52.5 + 5 - 10.5 gives "47.00".
					headData.setGuid(takeoutfoodbill.getDeliverytype()==-1?String.format("%.2f", ComputeUtil.sub(takeoutfoodbill.getTotal(),benefitPrice)):String.format("%.2f", ComputeUtil.sub(ComputeUtil.add(takeoutfoodbill.getTotal(),takeoutfoodbill.getDeliverypay()),benefitPrice)));
					// An ispaid value of 0 picks the offline and unpaid labels, and any other
					// value picks the online and paid labels.
					headData.setTableno(takeoutfoodbill.getIspaid()==0?"线下支付":"线上支付");
					headData.setTablename(takeoutfoodbill.getIspaid()==0?"未付款":"已付款");
					headData.setEpno(takeoutfoodbill.getTaxerid()==null?"":takeoutfoodbill.getTaxerid());
					
					//退款
					if(benefitPrice > 0){
						// The refund line pads its amount to width 32 on 80 mm paper and to width
						// 24 on any other width, using padding from ComputeUtil.getBlank. When
						// there is no refund, epname is left empty.
						if(printerdevice.getPapertype()==80){
							String blankStr = ComputeUtil.getBlank(String.format("%.2f", benefitPrice),32);
							headData.setEpname("退款金额"+blankStr+String.format("%.2f", benefitPrice));
						}else{
							String blankStr = ComputeUtil.getBlank(String.format("%.2f", benefitPrice),24);
							headData.setEpname("退款金额"+blankStr+String.format("%.2f", benefitPrice));
						}
					}else{
						headData.setEpname("");
					}
					
					headData.setTaskname(printerdevicetypebill.getPitaliasname());
					headData.setPostagename(printerdevicetypebill.getPibaliasname());
					headData.setTargettableno("");
					headData.setTargettablename("");
					// The billno header field carries the invoice info rather than the bill
					// number. dotrim reads it to decide whether the invoice label is shown.
					headData.setBillno(takeoutfoodbill.getInvoiceinfo()==null?"":takeoutfoodbill.getInvoiceinfo());
					headData.setReceivableprice("0");
					headData.setBusinessfactualincome("0");
					String type = "";
					// Only sources 5, 3, 10 and 9 get a platform label. Any other source leaves
					// type empty, so the header starts with " #" and no note cleaning runs.
					switch(takeoutfoodbill.getSource()){
						case 5:type="百度外卖";break;
						case 3:type="微信外卖";break;
						case 10:type="饿了么";break;
						case 9:type="美团外卖";break;
					}
					
					// The raw dining time is kept for the reservation check below, independent of
					// the formatted header text.
					String blname = takeoutfoodbill.getDiningtime();
					try {
						// Order type 2 gets the pickup suffix and the appointment label; other
						// types get the expected-delivery label. Parsing and reformatting
						// normalises both times, and a parse failure blanks time and blname while
						// moneyepno keeps its value.
						if(takeoutfoodbill.getOrdertype() == 2){
							headData.setMoneyepno(type+" #"+takeoutfoodbill.getDayIndex()+"（到店自取）");
							headData.setBlname("预约时间："+sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
						}else{
							headData.setMoneyepno(type+" #"+takeoutfoodbill.getDayIndex());
							headData.setBlname("预送达时间："+sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
						}
						headData.setTime(sdf.format(sdf.parse(takeoutfoodbill.getCreatetime())));
					} catch (ParseException e1) {
						headData.setTime("");
						headData.setBlname("");
					}
					
					headData.setTargettablename(type);
					headData.setMoneyepname(takeoutfoodbill.getBillno()==null?"":takeoutfoodbill.getBillno());
					headData.setUseepno(takeoutfoodbill.getOutorderid());
					headData.setUseepname(takeoutfoodbill.getContact());
					headData.setOtherconsume(takeoutfoodbill.getMobile());
					headData.setPreferential(takeoutfoodbill.getAddress());
					headData.setPayinfo(sf.format(new Date()));
					headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
					headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
					headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
					// The QR content is prefixed with a fixed marker when present, and is an empty
					// string when there is no QR code.
					headData.setCloseshiftinfo(qrcode!=null&&!qrcode.equals("")?"tupiantupian"+qrcode:"");
					headData.setPicdata(1);
					// A guest count of 0 becomes an empty string, which makes dotrim blank the
					// guest-count label.
					headData.setMember(billlist.getMember()==0?"":String.valueOf(billlist.getMember()));
					// The same cleaning as setComment for source 10. If more than 15 characters
					// remain from the phone marker, 17 characters starting at the marker are cut,
					// or everything to the end if fewer remain. The platform tag, the serial block
					// up to its closing bracket, and the paid tag are then removed.
					if(type.equals("饿了么")){
						String comment = takeoutfoodbill.getComment();
						if(comment != null && comment.contains("客人手机号") && comment.length()-comment.indexOf("客人手机号")>15)
						{
							comment = comment.substring(0,comment.indexOf("客人手机号"))+comment.substring(Math.min(comment.indexOf("客人手机号")+17, comment.length()));
						}
						if(comment != null && comment.contains("[饿了么外卖]"))
						{
							comment = comment.replace("[饿了么外卖]", "");
						}
						if(comment != null && comment.contains("[流水号:"))
						{
						    comment = comment.substring(0,comment.indexOf("[流水号:"))+comment.substring(comment.indexOf("]",comment.indexOf("[流水号:"))+1);
						}
						if(comment != null && comment.contains("[已支付]"))
						{
							comment = comment.replace("[已支付]", "");
						}
						if(comment != null && !comment.equals("")){
							// The cleaned note is written back onto the order object, which is the
							// same object later passed to updateByOrderid when printlinesFlag is
							// null.
							takeoutfoodbill.setComment(comment.trim());
						}else{
							takeoutfoodbill.setComment("");
						}
					}
					// The source 9 variant removes 39 characters starting at the privacy-number
					// marker, but only when more than 38 characters remain from that marker.
					// Otherwise it follows the same steps as above.
					if(type.equals("美团外卖")){
						String comment = takeoutfoodbill.getComment();
						if((comment != null && comment.contains("收餐人隐私号") && comment.length()-comment.indexOf("收餐人隐私号")>38))
						{
							comment = comment.substring(0,comment.indexOf("收餐人隐私号"))+comment.substring(comment.indexOf("收餐人隐私号")+39);
						}
						if(comment != null && comment.contains("[美团外卖]"))
						{
							comment = comment.replace("[美团外卖]", "");
						}
						if(comment != null && comment.contains("[流水号:"))
						{
						    comment = comment.substring(0,comment.indexOf("[流水号:"))+comment.substring(comment.indexOf("]",comment.indexOf("[流水号:"))+1);
						}
						if(comment != null && comment.contains("[已支付]"))
						{
							comment = comment.replace("[已支付]", "");
						}
						if(comment != null && !comment.equals("")){
							takeoutfoodbill.setComment(comment.trim());
						}else{
							takeoutfoodbill.setComment("");
						}
					}
					
					headData.setZdremark(takeoutfoodbill.getComment());
					headData.setCategoryremark(takeoutfoodbill.getPaysno()==null?"":takeoutfoodbill.getPaysno());
					// lowestAmount and the total text both use amount, which includes the delivery
					// fee, not the refund-adjusted net total.
					headData.setLowestAmount(amount);
					headData.setTargettableno(String.format("%.2f", amount));
					List<DishesData> dishesDatas = new ArrayList<DishesData>();
					List<DishesData> dishesDatas1 = new ArrayList<DishesData>();
					
					
					// Three tables are built from separate detail fetches. Print type 4 gives dish
					// rows without a header, type 2 gives only the packaging and delivery fee
					// rows, and type 3 gives only the column header. With backflag 1, refunded
					// rows are printed as separate refund lines.
					StringBuilder sb = getDishesData(printService.getBilldetailedlist(billlist.getBillid(),1,1,0,null,null),1,printerdevice.getPapertype(),1,4);
					StringBuilder addnewstr = getDishesData(printService.getBilldetailedlist(billlist.getBillid(),1,1,0,null,null),1,printerdevice.getPapertype(),1,2);//发票贴
					
					// A "配送费" row is added to the fee table in the same column layout. Its
					// quantity and unit price columns are blank, with 8 extra blanks on 80 mm
					// paper, and only the amount is printed.
					if(takeoutfoodbill != null && takeoutfoodbill.getDeliverytype()!=-1) //配送
					{
						addnewstr.append("\r\n");
						String dishesName = "配送费".length()>9?"配送费".substring(0,9):"配送费";
						String blankStr = ComputeUtil.getBlank(dishesName,18);
						addnewstr.append(dishesName);
						addnewstr.append(blankStr);
						
						blankStr = ComputeUtil.getBlank("",5);
						addnewstr.append(blankStr);
						if(printerdevice.getPapertype()==80){
							blankStr = ComputeUtil.getBlank("",8);
							addnewstr.append(blankStr);
						}
						
						blankStr = ComputeUtil.getBlank(String.format("%.2f", takeoutfoodbill.getDeliverypay()),9);
						addnewstr.append(blankStr);
						addnewstr.append(String.format("%.2f", takeoutfoodbill.getDeliverypay()));
					}
					if(addnewstr != null && !addnewstr.equals(""))
					{
						headData.setInvoicemoney(addnewstr.toString());
					}
					StringBuilder title = getDishesData(printService.getBilldetailedlist(billlist.getBillid(),1,1,0,null,null),1,printerdevice.getPapertype(),1,3);
					if(title != null && !title.equals(""))
					{
						headData.setSaulpaytext(title.toString());
					}

					// Mode 0 tells dotrim that the taxpayer id sits in epno, as set above.
					dotrim(headData,0);


					ObjectMapper mapper = new ObjectMapper();
					String dishesDataStr = sb.toString();
					// The header becomes JSON text, and the dish list is a one-element JSON array
					// whose only entry carries the whole table text in its remark.
					try {
						String headDataStr = mapper.writeValueAsString(headData);
						printerinfo.setHeaddata(headDataStr);

						DishesData dishesData1 = new DishesData();
						dishesData1.setRemark(dishesDataStr);
						dishesDatas1.add(dishesData1);
						printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));

						String fromdate = sdf.format(new Date());
						// A positive printlinesFlag forces a single copy that is always inserted.
						// A null, zero or negative flag inserts only when Utils.getMinutes accepts
						// the raw dining time, the current time and the organization's
						// reservationtime.
						if(takeOutFoodBillPrintReq.getPrintlinesFlag() != null && takeOutFoodBillPrintReq.getPrintlinesFlag() > 0){
							printerinfo.setPrintercount(1);
							printerinfoDao.insert(printerinfo);
						}else{
							logger.info("预送达时间："+blname);
							logger.info("系统时间："+fromdate);
							if(Utils.getMinutes(blname,fromdate,organizations.getReservationtime())){
								printerinfoDao.insert(printerinfo);
							}
						}
					} catch (JsonProcessingException e) {
							e.printStackTrace();
					}
				}
			}
		}
		// The delivery print counter is raised and saved only when no printlinesFlag was sent, so
		// reprints with a flag are not counted.
		if(takeOutFoodBillPrintReq.getPrintlinesFlag() == null){
			takeoutfoodbill.setPrintlines(takeoutfoodbill.getPrintlines()+1);
			takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);
		}
		
		resultMap.put("code", "0");
		resultMap.put("msg", "Successfuloperation!");
		return resultMap;
	}

	/**
	 * Blanks header label fields whose values are empty so that empty sections can be left off the
	 * slip. Type 0 (delivery) reads the taxpayer id from epno, and type 1 (checkout) reads it from
	 * guid, matching where each print method stores taxerid.
	 */
	void dotrim(HeadData headData,int type){
		if(headData.getBillno() == null || headData.getBillno().equals("")){
			headData.setStrInvoiceInformation("");
		}
		if((headData.getGuid() == null || headData.getGuid().equals("")) && type==1){
			headData.setStrTaxpayerIdentificationNumber("");
		}
		if(StringUtils.isEmpty(headData.getMember())){
			headData.setStrNumberofguests("");
		}
		if(headData.getZdremark() == null || headData.getZdremark().equals("")){
			headData.setStrNotes("");
		}
		// In delivery mode, an empty taxpayer id also blanks the invoice information label, even
		// when invoice info is present.
		if((headData.getEpno() == null || headData.getEpno().equals("")) && type==0){
			headData.setStrTaxpayerIdentificationNumber("");
		}
		if((headData.getEpno() == null || headData.getEpno().equals("")) && type==0){
			headData.setStrInvoiceInformation("");
		}
	}


	/**
	 * Decides whether a printer binding serves this order's platform. It returns false when either
	 * argument is null, and true when the binding's comma list is null or empty. Otherwise it
	 * returns true only if an entry parses to the order's source: "9,10" matches source 10 but not
	 * source 5. A list such as "," splits into no entries and also returns true, while a
	 * non-numeric entry throws NumberFormatException.
	 */
	public boolean takeoutfoodbillIsprint(Printerdevicetypebill printerdevicetypebill,Takeoutfoodbill takeoutfoodbill){
		boolean result = false;
		if (printerdevicetypebill == null || takeoutfoodbill == null){
			return result;
		}
		else {
			if(printerdevicetypebill != null && printerdevicetypebill.getWaimaitype() != null && !printerdevicetypebill.getWaimaitype().equals("")){
				String[] ss = printerdevicetypebill.getWaimaitype().split(",");//对应的外卖平台
			    if(ss.length > 0)
			     {
			    	 for (String s : ss) {
						if(s != null && !s.equals("") && Integer.parseInt(s) == takeoutfoodbill.getSource()){
							result = true;
							break;
						}	
					  }
			     }else{
					result = true;
				  }
			}else{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Cleans the platform note of an Eleme (source 10) or Meituan (source 9) order as the two print
	 * methods do: the customer phone part, the platform tag, the serial number block and the paid
	 * tag are cut out and the rest is trimmed. The cleaned note is set back on the order and
	 * returned; other sources keep their note. type is not read.
	 */
	@Override
	public String setComment(Takeoutfoodbill takeoutfoodbill, int type) {
		String comment = takeoutfoodbill.getComment();
		// A null source or any source other than 9 or 10 returns the note as it is, and nothing is
		// written back to the order.
		if (takeoutfoodbill.getSource() == null || (takeoutfoodbill.getSource() != 10 && takeoutfoodbill.getSource() != 9)) {
			return comment;
		}
		if (takeoutfoodbill.getSource() == 10) {//饿了么
			// Example: for a note of 30 characters with the marker at index 4, 26 characters
			// remain, which is more than 15. Characters 4 to 20 are removed, leaving the first 4
			// and the last 9.
			if (comment != null && comment.contains("客人手机号") && comment.length() - comment.indexOf("客人手机号") > 15) {
				comment = comment.substring(0, comment.indexOf("客人手机号")) + comment.substring(Math.min(comment.indexOf("客人手机号") + 17, comment.length()));
			}
			if (comment != null && comment.contains("[饿了么外卖]")) {
				comment = comment.replace("[饿了么外卖]", "");
			}
		} else {//美团外卖
			if (comment != null && comment.contains("收餐人隐私号") && comment.length() - comment.indexOf("收餐人隐私号") > 38) {
				comment = comment.substring(0, comment.indexOf("收餐人隐私号")) + comment.substring(comment.indexOf("收餐人隐私号") + 39);
			}
			if (comment != null && comment.contains("[美团外卖]")) {
				comment = comment.replace("[美团外卖]", "");
			}
		}
		// The serial number block is removed from its opening tag through the first "]" that
		// follows it, so anything after that bracket is kept.
		if (comment != null && comment.contains("[流水号:")) {
			comment = comment.substring(0, comment.indexOf("[流水号:")) + comment.substring(comment.indexOf("]", comment.indexOf("[流水号:")) + 1);
		}
		if (comment != null && comment.contains("[已支付]")) {
			comment = comment.replace("[已支付]", "");
		}
		// A null note or one that becomes empty is stored as "". Trimming happens after the
		// emptiness check, so a whitespace-only result is stored as "".
		takeoutfoodbill.setComment(comment != null && !comment.equals("") ? comment.trim() : "");
		return takeoutfoodbill.getComment();
	}

	/**
	 * Queues checkout receipts for a takeout order. The order is looked up by orderid, or by
	 * billno when orderid is an empty string. Printers are always matched by the caller's computer
	 * IP, and the response codes follow the delivery method.
	 */
	public Map<String,Object> takeOutFoodBillCheckOutPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq) throws JsonProcessingException
	{
		Map<String,Object> resultMap = new HashMap<String,Object>();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("pitguid", "1"); 
		map.put("pibguid", "23"); //结账打印
		map.put("pibguid58", "63");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Organizations organizations = cacheService.getOrganizations();

		Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBean(takeOutFoodBillPrintReq.getOrderid().equals("")?takeOutFoodBillPrintReq.getBillno():takeOutFoodBillPrintReq.getOrderid());
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);

		if(takeoutfoodbill.getBillno() == null){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{
			    put("Billnumberdoesnotexist",null);
			}});
			return resultMap;
		}
		Bill billlist = billDao.getByBillno(takeoutfoodbill.getBillno());
		if(billlist == null){
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{
			    put("Billnumberdoesnotexist",null);
			}});
			return resultMap;
		}

		// Payment lines are built once and shared by every job. Rows are sorted by pmid in numeric
		// order, and rows with a zero amount are skipped.
		List<Billpay> billpaylists = billpayDao.getByBillid(billlist.getBillid());
		String payinfo = "";
		double receivedprice = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Collections.sort(billpaylists, (x,y)->Integer.valueOf(x.getPmid()).compareTo(Integer.valueOf(y.getPmid())));//支付方式排序
		for (int i=0;i<billpaylists.size();i++) {
			if(billpaylists.get(i).getAmount() != 0){
				Payment payment = paymentDao.get(billpaylists.get(i).getPmid());
				String pmname = "";
				// Payment methods of type 10 show the bill remark in parentheses after their name.
				if(payment.getPmtype() == 10){ //挂账
					pmname = payment.getPmname()+"("+billlist.getRemark()+")";
				}else{
					pmname = payment.getPmname();
				}
				payinfo+=pmname;
				payinfo+=":";

				// Each name character is counted as two columns, and the line is padded to 40
				// columns. For example, a 2-character name with amount 58.5 ("58.50") gets 40 - (4
				// + 1 + 5) = 30 spaces before the amount.
				if(pmname.length() * 2 + ":".length()+String.valueOf(billpaylists.get(i).getAmount()).length() < 40 ){
					for(int j=0;j<40 - (pmname.length() * 2 + ":".length()+String.valueOf(String.format("%.2f", billpaylists.get(i).getAmount())).length());j++){
						payinfo+=" ";
					}
				}
				payinfo += String.format("%.2f", billpaylists.get(i).getAmount());
				// Lines are joined with CRLF, and none is added after the last list entry.
				if(i < billpaylists.size()-1){
					payinfo += "\r\n";

				}

				if(payment.getIsnoinvoiceflag() == 1){ //非开票
					receivedprice += billpaylists.get(i).getAmount();
				}
			}
		}

		// The cashier user from the bill supplies epno and epname. The user is expected to exist,
		// because its getters are called directly.
		Userinfo payuser = userinfoDao.get(billlist.getPayuserid());

		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
				Printerdevice printerdevice = new Printerdevice();
					printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),takeOutFoodBillPrintReq.getComputerip());
				if (printerdevice == null) {
					continue;
				}
				else {
					Printerinfo printerinfo = new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					printerinfo.setTaskgroup(UUID.randomUUID().toString());
					printerinfo.setSenderguid(printerdevice.getComputerip());
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());	
					logger.info("外卖打印次数===="+takeoutfoodbill.getCheckprintlines());
					// The first checkout print uses the binding's copy count, and any later print
					// sends one copy.
					if(takeoutfoodbill.getCheckprintlines() == 0)
					{
						printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					}else{
						printerinfo.setPrintercount(1);
					}
					printerinfo.setInfogroupname("");
					printerinfo.setStatus(0);
					printerinfo.setCreatedate(new Date());
					HeadData headData = new HeadData();
					headData.setMemberinfo("");
					// Here guid carries the taxpayer id, which is why dotrim is called with type 1
					// below.
					headData.setGuid(takeoutfoodbill.getTaxerid()==null?"":takeoutfoodbill.getTaxerid());
					headData.setTableno("");
					headData.setTablename("");
					headData.setEpno(payuser.getEpno());
					headData.setEpname(payuser.getEpname());
					// The printed total adds consume, noconsume, teaamount and serviceamount. For
					// example, 40 + 5 + 2 + 3 gives 50.00.
					double amount = ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(billlist.getConsume(), billlist.getNoconsume()),billlist.getTeaamount()),billlist.getServiceamount());
					headData.setLowestAmount(amount);
					headData.setTargettableno(String.format("%.2f", amount));
					headData.setTaskname(printerdevicetypebill.getPitaliasname());
					headData.setPostagename(printerdevicetypebill.getPibaliasname());
					headData.setBillno(takeoutfoodbill.getInvoiceinfo()==null?"":takeoutfoodbill.getInvoiceinfo());
					headData.setUseepno(takeoutfoodbill.getOutorderid());
					headData.setReceivableprice("0");
					headData.setBusinessfactualincome("0");
					String type = "";
					switch(takeoutfoodbill.getSource()){
						case 5:type="百度外卖";break;
						case 3:type="微信外卖";break;
						case 10:type="饿了么";break;
						case 9:type="美团外卖";break;
					}

					headData.setMoneyepno(type + " #" + takeoutfoodbill.getDayIndex());
					headData.setTargettablename(type);
					headData.setMoneyepname(takeoutfoodbill.getBillno()==null?"":takeoutfoodbill.getBillno());
					headData.setUseepname(takeoutfoodbill.getContact());
					headData.setOtherconsume(takeoutfoodbill.getMobile());
					headData.setPreferential(takeoutfoodbill.getAddress());
					headData.setPayinfo(sf.format(new Date()));
					headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
					headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
					headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
					// On the checkout receipt this field carries the payment lines rather than a
					// QR code.
					headData.setCloseshiftinfo(payinfo); 
					headData.setPicdata(1);
					headData.setMember(billlist.getMember()==0?"":String.valueOf(billlist.getMember()));
					try {
						// If either time fails to parse, both fields are blanked, including a time
						// already set.
						headData.setTime(sdf.format(sdf.parse(takeoutfoodbill.getCreatetime())));
						headData.setBlname(sdf.format(sdf.parse(takeoutfoodbill.getDiningtime())));
					} catch (ParseException e1) {
						headData.setTime("");
						headData.setBlname("");
					}
					if(type.equals("饿了么")){
						String comment = takeoutfoodbill.getComment();
						if(comment != null && comment.contains("客人手机号") && comment.length()-comment.indexOf("客人手机号")>15)
						{
							comment = comment.substring(0,comment.indexOf("客人手机号"))+comment.substring(Math.min(comment.indexOf("客人手机号")+17, comment.length()));
						}
						if(comment != null && comment.contains("[饿了么外卖]"))
						{
							comment = comment.replace("[饿了么外卖]", "");
						}
						if(comment != null && comment.contains("[流水号:"))
						{
						    comment = comment.substring(0,comment.indexOf("[流水号:"))+comment.substring(comment.indexOf("]",comment.indexOf("[流水号:"))+1);
						}
						if(comment != null && comment.contains("[已支付]"))
						{
							comment = comment.replace("[已支付]", "");
						}
						if(comment != null && !comment.equals("")){
							takeoutfoodbill.setComment(comment.trim());
						}else{
							takeoutfoodbill.setComment("");
						}
					}
					if(type.equals("美团外卖")){
						String comment = takeoutfoodbill.getComment();
						if((comment != null && comment.contains("收餐人隐私号") && comment.length()-comment.indexOf("收餐人隐私号")>38))
						{
							comment = comment.substring(0,comment.indexOf("收餐人隐私号"))+comment.substring(comment.indexOf("收餐人隐私号")+39);
						}
						if(comment != null && comment.contains("[美团外卖]"))
						{
							comment = comment.replace("[美团外卖]", "");
						}
						if(comment != null && comment.contains("[流水号:"))
						{
						    comment = comment.substring(0,comment.indexOf("[流水号:"))+comment.substring(comment.indexOf("]",comment.indexOf("[流水号:"))+1);
						}
						if(comment != null && comment.contains("[已支付]"))
						{
							comment = comment.replace("[已支付]", "");
						}
						if(comment != null && !comment.equals("")){
							takeoutfoodbill.setComment(comment.trim());
						}else{
							takeoutfoodbill.setComment("");
						}
					}
					headData.setZdremark(takeoutfoodbill.getComment());
					headData.setCategoryremark(takeoutfoodbill.getPaysno()==null?"":takeoutfoodbill.getPaysno());
					List<DishesData> dishesDatas = new ArrayList<DishesData>();
					List<DishesData> dishesDatas1 = new ArrayList<DishesData>();
					// The dish table uses print type 1, so it has a header, a rule and dish rows
					// without fee rows. Its detail fetch passes 0 as the third argument and
					// backflag 0, so refunded rows are not split into refund lines. The fee table
					// is fetched and built as in the delivery slip.
					StringBuilder sb = getDishesData(printService.getBilldetailedlist(billlist.getBillid(),1,0,0,null,null),1,printerdevice.getPapertype(),0,1);
					StringBuilder addnewstr = getDishesData(printService.getBilldetailedlist(billlist.getBillid(),1,1,0,null,null),1,printerdevice.getPapertype(),1,2);//发票贴
					
					ObjectMapper mapper = new ObjectMapper();
					String dishesDataStr = sb.toString();
					try {
						// Unlike the delivery slip, no delivery fee row is added to the fee table.
						headData.setInvoicemoney(addnewstr.toString());
						dotrim(headData,1);
						String headDataStr = mapper.writeValueAsString(headData);
						printerinfo.setHeaddata(headDataStr);
						DishesData dishesData1 = new DishesData();
						dishesData1.setRemark(dishesDataStr);
						dishesDatas1.add(dishesData1);
						printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
							// Every matched printer gets a job, with no reservation-time check.
							printerinfoDao.insert(printerinfo);
					} catch (JsonProcessingException e) {
							e.printStackTrace();
					}
				}
		}

		// checkprintlines moves only from 0 to 1, so every later checkout print stays at one copy
		// and the counter is not saved again.
		if (takeoutfoodbill.getCheckprintlines() == 0){
			takeoutfoodbill.setCheckprintlines(takeoutfoodbill.getCheckprintlines() + 1);
			takeoutfoodbillDao.updateByOrderid(takeoutfoodbill);
		}

		resultMap.put("code", "0");
		resultMap.put("msg", "Successfuloperation!");
		return resultMap;
	}

	/**
	 * Wraps a dish name for 80 or 58 mm paper into 9-character lines joined by CRLF once its
	 * default-charset byte length exceeds 18. The number of breaks is min(bytes / 18, chars / 9).
	 * With 3 bytes per character, a 20-character name (60 bytes) gives min(3, 2) = 2 breaks and
	 * lines of 9, 9 and 2 characters. An 18-character name ends with a break followed by an empty
	 * segment. Other paper widths return the name unchanged.
	 */
	public  String  newlineDishesname(String dishesname,int papertype) {
		String dishesName = "";

		if(papertype==80)
		{
			logger.info("名字长度"+dishesname.getBytes().length);
			int linenum = Math.min(dishesname.getBytes().length/18, dishesname.length()/9);
			String dishesnamenew = dishesname;
			String otherstr="";
			if(dishesname.getBytes().length>18)
			{
				for(int m=0; m <= linenum;m++)
				{
					if(m == linenum){
						dishesName = dishesName+dishesnamenew;
					}else{
						otherstr = dishesnamenew.substring(0,9);
						dishesnamenew = dishesnamenew.substring(9);
						dishesName = dishesName+otherstr+"\r\n";
					}
				}
			}else{
				dishesName = dishesname;
			}
		}else if(papertype==58)
		{
			// Same wrapping as the 80 mm branch, without the length log.
			int linenum = Math.min(dishesname.getBytes().length/18, dishesname.length()/9);
			String dishesnamenew = dishesname;
			String otherstr="";
			if(dishesname.getBytes().length>18)
			{
				for(int m=0; m <= linenum;m++)
				{
					if(m == linenum){
						dishesName = dishesName+dishesnamenew;
					}else{
						otherstr = dishesnamenew.substring(0,9);
						dishesnamenew = dishesnamenew.substring(9);
						dishesName = dishesName+otherstr+"\r\n";
					}
				}
			}else{
				dishesName = dishesname;
			}
		}else {
			dishesName = dishesname;
		}
		return dishesName;
	}

	/****
	 *
	 * @param type 区分实体  1-Billdetailedlist
	 * @param papertype 纸张
	 * @throws JsonProcessingException
	 */
	public <T> StringBuilder getDishesData(List<T> list,int type,int papertype,int backflag,int printtype) throws JsonProcessingException
	{
		// DecimalFormat with default settings prints whole quantities without decimals, so 2.0
		// prints as "2".
		DecimalFormat decimalFormat=new DecimalFormat();//格式化设置
		List<DishesData> dishesDatas = new ArrayList<DishesData>();
		StringBuilder sb = new StringBuilder();
		String dishesName = "";
		String blankStr="";
		switch(type)
		{
			// Only type 1 is handled; any other type returns an empty builder. The rule line is 40
			// dashes wide, or 32 on 58 mm paper.
			case 1:
				int size = 40;
				if(papertype == 58){
					size = 32;
				}
				//表头
				if(printtype == 1 || printtype ==3){
					dishesName = "菜品名称".length()>9?"菜品名称".substring(0,9):"菜品名称";
					blankStr = ComputeUtil.getBlank(dishesName,18);
					sb.append(dishesName);
					sb.append(blankStr);

					blankStr = ComputeUtil.getBlank("数量",5);
					sb.append(blankStr);
					sb.append("数量");

					if(papertype==80){
						blankStr = ComputeUtil.getBlank("单价",8);
						sb.append(blankStr);
						sb.append("单价");
					}

					blankStr = ComputeUtil.getBlank("金额",9);
					sb.append(blankStr);
					sb.append("金额");

					if(printtype == 3){
						return sb;
					}
					sb.append("\r\n");
					for(int i=0;i<size;i++){
						sb.append("-");
					}
					sb.append("\r\n");
				}

				// With type 1 the list must hold Billdetailedlist rows, because the cast is
				// unchecked and a different element type fails only when a row is read.
				List<Billdetailedlist> billdetailedlistList = (List<Billdetailedlist>) list;
				List<Billdetailedlist> billdetailedlistList1 = null;
				List<Billbackdetailed> billbackdetailedList = null;
				// With backflag 1, rows with a positive count are printed and rows with a negative
				// count are used only to fetch their refund records. Zero-count rows are dropped.
				// With backflag 0, every row is printed and no refund records are used.
				if(backflag == 1){
					billdetailedlistList1 = billdetailedlistList.stream().filter(billdetailedlist -> billdetailedlist.getCount() > 0).collect(Collectors.toList());
					List<Billdetailedlist> billdetailedlistList2 = billdetailedlistList.stream().filter(billdetailedlist -> billdetailedlist.getCount() < 0).collect(Collectors.toList());
					if(billdetailedlistList2.size() > 0){
						billbackdetailedList = billbackdetailedDao.getBillbackdetailed(billdetailedlistList2);
					}else{
						billbackdetailedList = new ArrayList<Billbackdetailed>();
					}
				}else{
					billdetailedlistList1 = billdetailedlistList;
					billbackdetailedList = new ArrayList<Billbackdetailed>();
				}
				// The sort step also filters the rows by print type, so the loop below sees only
				// the rows this table should show.
				billdetailedlistList1 = sortbilldetailedlistList(billdetailedlistList1,printtype);
				// isaddrn turns false on the row whose id equals the last row's id and never turns
				// back. The final row therefore gets no trailing CRLF unless it has a refund.
				boolean isaddrn = true;
				for(Billdetailedlist billdetailedlist : billdetailedlistList1){
					if(Objects.equals(billdetailedlist.getBilldetailedid(), billdetailedlistList1.get(billdetailedlistList1.size()-1).getBilldetailedid())){
						isaddrn = false;
					}
					// count takes the quantity of the first refund record tied to this row. The
					// item line prints count plus that quantity. For example, an order of 3 with a
					// record of -1 prints 2 and then a refund line showing 1.
					double count = 0;
					for(Billbackdetailed billbackdetailed : billbackdetailedList){
						if(Objects.equals(billdetailedlist.getBilldetailedid(), billbackdetailed.getBilldetailedinvolveid()))
						{
							count = billbackdetailed.getCount();
							break;
						}
					}
					if(billdetailedlist.getCount()+count != 0){
						// Rows with packageitemid 0 print name, quantity, unit price on 80 mm
						// paper, and amount. Other rows print with a "  --" prefix and 0.00 for
						// price and amount.
						if(billdetailedlist.getPackageitemid()==0){
							// Rows with freeflag 1 are printed with a "(赠)" prefix, which counts
							// toward the 9-character wrap limit.
							dishesName = billdetailedlist.getFreeflag() == 1 ?"(赠)"+billdetailedlist.getDishesname():billdetailedlist.getDishesname();
							// Names longer than 9 characters are wrapped by newlineDishesname. The
							// padding is measured on the last wrapped segment, starting at
							// character bytes/18*9, so a 20-byte name pads from character 9
							// onward.
							if(dishesName.length()>9){
								if(papertype==58){
									if(dishesName.getBytes().length <= 18){
										blankStr = ComputeUtil.getBlank(dishesName,18);
									}else{
										blankStr = ComputeUtil.getBlank(dishesName.substring(Math.min(dishesName.getBytes().length/18, dishesName.length()/9)*9),18);
									}
									dishesName = newlineDishesname(dishesName,papertype);

								}else{
									if(dishesName.getBytes().length <= 18)
									{
										blankStr = ComputeUtil.getBlank(dishesName,18);
									}else {
										blankStr = ComputeUtil.getBlank(dishesName.substring(Math.min(dishesName.getBytes().length/18, dishesName.length()/9)*9),18);
									}
									
									dishesName = newlineDishesname(dishesName,papertype);
								}
							}else{
								// Names in this branch have at most 9 characters, so the cut never
								// applies and the name is padded to width 18.
								dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}

							// Packaging and delivery fee rows print only the amount: the name
							// "餐盒费" is printed as "包装费", and the quantity and price columns are
							// left blank.
							if(dishesName.equals("餐盒费") || dishesName.equals("外送费"))
							{
								if(dishesName.equals("餐盒费"))
								{
									sb.append("包装费");
								}else {
									sb.append(dishesName);
								}
								
							}else{
								sb.append(dishesName);
							}
							
							sb.append(blankStr);

							if(dishesName.equals("餐盒费") || dishesName.equals("外送费")){
								blankStr = ComputeUtil.getBlank("",5);
								sb.append(blankStr);
								if(papertype==80){
									blankStr = ComputeUtil.getBlank("",8);
									sb.append(blankStr);
								}
							}else{
								blankStr = ComputeUtil.getBlank(decimalFormat.format(billdetailedlist.getCount()+count),5);
								sb.append(blankStr);
								sb.append(decimalFormat.format(billdetailedlist.getCount()+count));

								if(papertype==80){
									blankStr = ComputeUtil.getBlank(String.format("%.2f", billdetailedlist.getPrice()),8);
									sb.append(blankStr);
									sb.append(String.format("%.2f", billdetailedlist.getPrice()));
								}
							}

							// The amount column is the net quantity times the unit price. For
							// example, 2 × 12.5 prints "25.00" after padding to width 9.
							blankStr = ComputeUtil.getBlank(String.format("%.2f", (billdetailedlist.getCount()+count)*billdetailedlist.getPrice()),9);
							sb.append(blankStr);
							sb.append(String.format("%.2f", (billdetailedlist.getCount()+count)*billdetailedlist.getPrice()));
							if(isaddrn || count!=0)
								sb.append("\r\n");

						}else{ //套餐中的子项目
							dishesName = "  --"+billdetailedlist.getDishesname();
							dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
							blankStr = ComputeUtil.getBlank(dishesName,18);
							sb.append(dishesName);
							sb.append(blankStr);

							blankStr = ComputeUtil.getBlank(decimalFormat.format(billdetailedlist.getCount()+count),5);
							sb.append(blankStr);
							sb.append(decimalFormat.format(billdetailedlist.getCount()+count));


							if(papertype==80){
								blankStr = ComputeUtil.getBlank("0.00",8);
								sb.append(blankStr);
								sb.append("0.00");
							}

							blankStr = ComputeUtil.getBlank("0.00",9);
							sb.append(blankStr);
							sb.append(String.format("0.00"));

							if(isaddrn || count!=0)
								sb.append("\r\n");
						}

					}

					// A refunded row gets a second line with "(退)" and the name cut to 6
					// characters, so the name fits in 9. The line shows the refund quantity as
					// -count and the refund amount as -count × price.
					if(count!=0){//退款部分
						if(billdetailedlist.getPackageitemid()==0){

							if(count==0){
								dishesName = billdetailedlist.getDishesname().length()>9?billdetailedlist.getDishesname().substring(0,9):billdetailedlist.getDishesname();
							}else{
								dishesName = "(退)"+(billdetailedlist.getDishesname().length()>6?billdetailedlist.getDishesname().substring(0,6):billdetailedlist.getDishesname());
							}


							blankStr = ComputeUtil.getBlank(dishesName,18);
							sb.append(dishesName);
							sb.append(blankStr);

							blankStr = ComputeUtil.getBlank(decimalFormat.format(-count),5);
							sb.append(blankStr);
							sb.append(decimalFormat.format(-count));

							if(papertype==80){
								blankStr = ComputeUtil.getBlank(String.format("%.2f", billdetailedlist.getPrice()),8);
								sb.append(blankStr);
								sb.append(String.format("%.2f", billdetailedlist.getPrice()));
							}

							blankStr = ComputeUtil.getBlank(String.format("%.2f",-count * billdetailedlist.getPrice()),9);
							sb.append(blankStr);
							sb.append(String.format("%.2f",-count * billdetailedlist.getPrice()));
							// The refund line follows only isaddrn, so the last row's refund line
							// ends without a CRLF.
							if(isaddrn)
								sb.append("\r\n");

						}else{ //套餐中的子项目
							if(count==0){
								dishesName = "  --"+billdetailedlist.getDishesname();
							}else{
								// The prefix "  --(退)" is 7 characters, so after the cut to 9 only
								// the first 2 characters of the name remain.
								dishesName = "  --(退)"+billdetailedlist.getDishesname();
							}
							dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
							blankStr = ComputeUtil.getBlank(dishesName,18);
							sb.append(dishesName);
							sb.append(blankStr);

							blankStr = ComputeUtil.getBlank(decimalFormat.format(-count),5);
							sb.append(blankStr);
							sb.append(decimalFormat.format(-count));


							if(papertype==80){
								blankStr = ComputeUtil.getBlank("0.00",8);
								sb.append(blankStr);
								sb.append("0.00");
							}

							blankStr = ComputeUtil.getBlank("0.00",9);
							sb.append(blankStr);
							sb.append(String.format("0.00"));
							if(isaddrn)
								sb.append("\r\n");
						}
					}
				}
				break;
			default:
		}
		return sb;
	}

	/**
	 * Splits rows into fee rows named "餐盒费" or "外送费" and all other rows, which come first. Type 0
	 * keeps both groups, types 1 and 4 keep the others, type 2 keeps the fee rows, and any other
	 * type returns an empty list. Null or empty input also gives an empty list.
	 */
	List<Billdetailedlist> sortbilldetailedlistList(List<Billdetailedlist> billdetailedlistList1,int type){
		List<Billdetailedlist> billdetailedlistLists = new ArrayList<Billdetailedlist>();
		List<Billdetailedlist> billdetailedlistListend = new ArrayList<Billdetailedlist>();
		List<Billdetailedlist> billdetailedlistListstart = new ArrayList<Billdetailedlist>();
		if(billdetailedlistList1 != null && billdetailedlistList1.size()>0){
			for(Billdetailedlist billdetailedlist : billdetailedlistList1){
				if(billdetailedlist.getDishesname().equals("餐盒费") || billdetailedlist.getDishesname().equals("外送费")){
					billdetailedlistListend.add(billdetailedlist);
				}else{
					// A dish that has several menu entries gets "/" plus its dnname appended when
					// dnname is non-empty. This changes the passed row objects and runs one ismore
					// query per non-fee row.
					if(ismore(billdetailedlist.getDishesid(),billdetailedlist.getMenuid()) && billdetailedlist.getDnname()!=null && !billdetailedlist.getDnname().equals("")){
						billdetailedlist.setDishesname(billdetailedlist.getDishesname()+ "/"+billdetailedlist.getDnname());
					}
					billdetailedlistListstart.add(billdetailedlist);
				}
			}

			if(billdetailedlistListstart.size()>0 && (type == 0 || type ==1 || type ==4))
				billdetailedlistLists.addAll(billdetailedlistListstart);
			if(billdetailedlistListend.size()>0 && (type == 0 || type ==2))
				billdetailedlistLists.addAll(billdetailedlistListend);

		}
	return billdetailedlistLists;
	}

	/**
	 * Returns true only when menudishesDao returns more than one entry for the dish id and menu
	 * id; a null or single-entry result gives false.
	 */
	boolean ismore(int id,int menuid){
		boolean result = false;
		List<MenuDishesBean> menuDishesBeans = menudishesDao.getBeanByDishesid(id,menuid);
		if(menuDishesBeans != null && menuDishesBeans.size()>1){
			result = true;
		}
	   return result;
	}

}
