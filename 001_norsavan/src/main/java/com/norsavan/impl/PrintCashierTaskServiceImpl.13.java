package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.PrintShiftScheduleinfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private PaymentDao paymentDao;

	/*
	 * Without a computer IP the shift summary is returned as a bean; otherwise
	 * the shift and payment text is laid out for 80mm and 58mm paper and a
	 * print task is queued for every matching local printer.
	 */
	public PrintShiftScheduleBean printShiftPayment(Billshift shift, Userinfo userinfo,
			Organizations organizations, String computerip,
			List<PaymentReq> list) throws JsonProcessingException {
		PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
		// Without a computer IP nothing is printed or queued; the caller only gets the summary,
		// with times formatted the same way as on the receipt.
		if(StringUtils.isBlank(computerip)){
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			pssb.setCashiername(userinfo.getEpname());
			pssb.setShift(shift.getShift());
			pssb.setStarttime(sdf.format(shift.getIntime()));
			pssb.setEndtime(sdf.format(shift.getOuttime()));
			List<PrintShiftScheduleinfoBean> pssibList = new ArrayList<>();
			// The list must not be null. Each amount string must parse as a double, or
			// Double.valueOf throws NumberFormatException.
			for (PaymentReq paymentReq : list) {
				PrintShiftScheduleinfoBean pssib = new PrintShiftScheduleinfoBean();
				Payment payment = paymentDao.get(paymentReq.getPmid());
				pssib.setItemname(payment.getPmname());
				pssib.setAmount(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				pssibList.add(pssib);
			}
			pssb.setGathering(pssibList);
			return pssb;
		}
		// These keys select the task type and the bill types for both paper widths, so both
		// layouts are built below.
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("pitguid", "1");
		map.put("pibguid", "21");
		map.put("pibguid58", "61");
		printerdevicetypebills=printerdevicetypebillDao.getByPitWithPib(map);
		SimpleDateFormat sp=new SimpleDateFormat( "yyyy-MM-dd");
		SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		StringBuffer closeshiftinfo = new StringBuffer();
		StringBuffer payinfo = new StringBuffer();
		StringBuffer closeshiftinfo58 = new StringBuffer();
		StringBuffer payinfo58 = new StringBuffer();
		// With no matching bills, no task is queued and the returned bean stays empty.
		if(printerdevicetypebills==null || printerdevicetypebills.size() == 0){
		}else{
			// These are line widths for the 80mm and 58mm layouts. Each line places getBlank
			// filler between the label and the value so the value reaches the given width.
			int size=40;
			int size58=32;
			String blankStr = "";
			
			closeshiftinfo.append("收银员:");
			closeshiftinfo.append(userinfo.getEpno());
			closeshiftinfo.append(userinfo.getEpname());
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+userinfo.getEpname()+"班次"+shift.getShift(),size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("班次:");
			closeshiftinfo.append(shift.getShift());
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("开班时间:");
			closeshiftinfo.append(sf.format(shift.getIntime()));
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("关班时间:");
			closeshiftinfo.append(sf.format(shift.getOuttime()));
			closeshiftinfo.append("\r\n");
			
			// The 58mm layout puts each field on its own line because the two fields on one line
			// would not fit in 32 columns.
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+" "+userinfo.getEpname(),size58);
			closeshiftinfo58.append("收银员:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(userinfo.getEpno()+" ");
			closeshiftinfo58.append(userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("班次:"+shift.getShift(),size58);
			closeshiftinfo58.append("班次:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getShift());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("开班时间:"+sf.format(shift.getIntime()),size58);
			closeshiftinfo58.append("开班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(sf.format(shift.getIntime()));
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("交班时间:"+sf.format(shift.getOuttime()),size58);
			closeshiftinfo58.append("交班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(sf.format(shift.getOuttime()));
			closeshiftinfo58.append("\r\n");			
			
			blankStr = ComputeUtil.getBlank("支付方式交账金额",size);
			payinfo.append("支付方式");
			payinfo.append(blankStr);
			payinfo.append("交账金额");
			payinfo.append("\r\n");


			blankStr = ComputeUtil.getBlank("支付方式交账金额",size58);
			payinfo58.append("支付方式");
			payinfo58.append(blankStr);
			payinfo58.append("交账金额");
			payinfo58.append("\r\n");
			
			// Both layouts get the same rows. Amounts are formatted to two decimals, so "12.5"
			// prints as 12.50.
			for (PaymentReq paymentReq : list) {
				Payment payment = paymentDao.get(paymentReq.getPmid());
				blankStr = ComputeUtil.getBlank(payment.getPmname()+String.format("%.2f", Double.valueOf(paymentReq.getChackamount())),size);
				payinfo.append(payment.getPmname());
				payinfo.append(blankStr);
				payinfo.append(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				payinfo.append("\r\n");
				
				blankStr = ComputeUtil.getBlank(payment.getPmname()+String.format("%.2f", Double.valueOf(paymentReq.getChackamount())),size58);
				payinfo58.append(payment.getPmname());
				payinfo58.append(blankStr);
				payinfo58.append(String.format("%.2f", Double.valueOf(paymentReq.getChackamount())));
				payinfo58.append("\r\n");
			}
			
			for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){		
				Printerdevice printerdevice=new Printerdevice();
				printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
				// Only a device found for this computer IP with local flag 1 gets a task; other
				// devices are skipped without error.
				if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1){
					Printerinfo printerinfo=new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					// A missing or empty bypdid is stored as the nil UUID rather than null or
					// empty.
					printerinfo.setBypdguid((printerdevice.getBypdid()==null||printerdevice.getBypdid().equals(""))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					// Each queued task gets its own random group.
					printerinfo.setTaskgroup(UUID.randomUUID().toString());
					printerinfo.setSenderguid(printerdevice.getComputerip());
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
					printerinfo.setInfogroupname("");
					printerinfo.setStatus(0);
					printerinfo.setCreatedate(new Date());
					HeadData headData=new HeadData();
					// Unused fields are set to "" and the amounts to "0", so the serialized JSON
					// carries those values instead of nulls.
					headData.setMemberinfo("");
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
					headData.setReceivableprice("0");
					headData.setBusinessfactualincome("0");
					headData.setMoneyepno(userinfo.getEpno());
					headData.setMoneyepname(userinfo.getEpname());
					headData.setUseepno("");
					headData.setUseepname("");
					headData.setOtherconsume("");
					headData.setPreferential("");  
						// Only paper type 58 gets the 58mm text; every other value falls back to
						// the 80mm layout.
						if(printerdevice.getPapertype()==58){
						headData.setPayinfo(payinfo58.toString());
						headData.setCloseshiftinfo(closeshiftinfo58.toString());
						}else{
						headData.setPayinfo(payinfo.toString());
						headData.setCloseshiftinfo(closeshiftinfo.toString());
					}
					// Organization fields that are null are sent as empty strings.
					headData.setHotelname((organizations.getOgnname()==null)?"":organizations.getOgnname());
					headData.setHoteltel((organizations.getOgntel()==null)?"":organizations.getOgntel());
					headData.setHoteladdress((organizations.getOgnadd()==null)?"":organizations.getOgnadd());
					headData.setPicdata(1);
					ObjectMapper mapper= new ObjectMapper();
					String headDataStr=mapper.writeValueAsString(headData);
					printerinfo.setHeaddata(headDataStr);
					printerinfo.setDishesdata("");
					printerinfoDao.insert(printerinfo);
				}	
			}
		}
		// On the printing path the returned bean is never filled in; the printing happens only
		// through the inserted tasks.
		return pssb;
	}
}
