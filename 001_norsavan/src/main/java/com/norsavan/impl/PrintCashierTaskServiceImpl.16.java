package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.CityPayment;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService{
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private PaymentDao paymentDao;

	/**
	 * Builds the member, consumption and balance blocks twice, once 40 columns wide for 80mm paper
	 * and once 32 wide for 58mm. It then queues them per printer and always returns null.
	 */
	public String setPrinterinfo(CityPayment cityPatment,
			Organizations organizations) throws JsonProcessingException {
		Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getEpno());
		int hhlength = 40;//固定数字内容默认所占位数
		int hhlength58 = 32;//58mm纸张右侧默认显示数字位数
		
		String blank="";    //所占空格字符
		String memberinfo80 = "";  //打印排版内容80mm纸张排版
		String othercosume80 = ""; //其他消费明细80mm纸张排版
		String prefertial80 = ""; //优惠信息80mm纸张排版
		
		String memberinfo58 = "";  //打印排版内容58mm纸张排版
		String othercosume58 = ""; //其他消费明细58mm纸张排版
		String prefertial58 = ""; //优惠信息58mm纸张排版
		
		memberinfo80 = memberinfo80 + "会员卡号";
		// The padding is worked out from label and value together, so the text passed to getBlank
		// must match what is printed or the value will not line up at the column edge.
		blank = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		memberinfo80 = memberinfo80 + cityPatment.getMemberno();
		memberinfo80 = memberinfo80 + "\r\n";
		memberinfo80 = memberinfo80 + "会员姓名";
		blank = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		memberinfo80 = memberinfo80 + cityPatment.getMembername();
		memberinfo80 = memberinfo80 + "\r\n";
		memberinfo80 = memberinfo80 + "会员等级";
		blank = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(),hhlength);
		memberinfo80 = memberinfo80 + blank;
		// No trailing CRLF here, unlike the other blocks, so no trimming is needed.
		memberinfo80 = memberinfo80 + cityPatment.getMembertype();
		
		
		memberinfo58 = memberinfo58 + "会员卡号";
		blank = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMemberno();
		memberinfo58 = memberinfo58 + "\r\n";
		memberinfo58 = memberinfo58 + "会员姓名";
		blank = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMembername();
		memberinfo58 = memberinfo58 + "\r\n";
		memberinfo58 = memberinfo58 + "会员等级";
		blank = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(),hhlength58);
		memberinfo58 = memberinfo58 + blank;
		memberinfo58 = memberinfo58 + cityPatment.getMembertype();
		
		
		
		// The payment method is looked up only when the amount is non-zero, so pmid is never read
		// for a zero amount.
		if(cityPatment.getAmount().doubleValue()!= 0){
			
			othercosume80 = othercosume80 + "实收金额";
			blank = ComputeUtil.getBlank("实收金额"+ String.format("%.2f", cityPatment.getAmount()),hhlength);
			othercosume80 = othercosume80 + blank;
			othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getAmount());
			othercosume80 = othercosume80 + "\r\n";
			
			othercosume58 = othercosume58 + "实收金额";
			blank = ComputeUtil.getBlank("实收金额"+ String.format("%.2f", cityPatment.getAmount()),hhlength58);
			othercosume58 = othercosume58 + blank;
			othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getAmount());
			othercosume58 = othercosume58 + "\r\n";
		}
		
		if(cityPatment.getAmount().doubleValue()!= 0){
			 Payment payment = paymentDao.get(cityPatment.getPmid());
			 othercosume80 = othercosume80 + "支付方式";
			 blank = ComputeUtil.getBlank("支付方式"+payment.getPmname(),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + payment.getPmname();
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "支付方式";
			 blank = ComputeUtil.getBlank("支付方式"+payment.getPmname(),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + payment.getPmname();
			 othercosume58 = othercosume58 + "\r\n";
		}
		// The reward is the charge minus the amount received. For example, 120.00 charged with
		// 100.00 received prints 20.00. The row is left out when they are equal.
		if(cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()!= 0){

			 othercosume80 = othercosume80 + "奖励金额";
			 blank = ComputeUtil.getBlank("奖励金额"+ String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue())),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()));
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "奖励金额";
			 blank = ComputeUtil.getBlank("奖励金额"+ String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue())),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", (cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()));
			 othercosume58 = othercosume58 + "\r\n";
		}
		if(cityPatment.getPayamount().doubleValue()!= 0){
			 othercosume80 = othercosume80 + "充值金额";
			 blank = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getPayamount());
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "充值金额";
			 blank = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getPayamount());
			 othercosume58 = othercosume58 + "\r\n";
		}
		
		// Every optional row is left out when its value is zero, so this block may end up empty.
		if(cityPatment.getFreecoin()!= 0){
			 othercosume80 = othercosume80 + "赠送积分";
			 blank = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f",cityPatment.getFreecoin()),hhlength);
			 othercosume80 = othercosume80 + blank;
			 othercosume80 = othercosume80 + String.format("%.2f", cityPatment.getFreecoin());
			 othercosume80 = othercosume80 + "\r\n";

			 othercosume58 = othercosume58 + "赠送积分";
			 blank = ComputeUtil.getBlank("本次赠送积分"+String.format("%.2f",cityPatment.getFreecoin()),hhlength58);
			 othercosume58 = othercosume58 + blank;
			 othercosume58 = othercosume58 + String.format("%.2f", cityPatment.getFreecoin());
			 othercosume58 = othercosume58 + "\r\n";
		}
		// Vouchers are separated by ';'. Trailing empty entries are dropped by split, but an empty
		// entry in the middle still prints a row.
		if(cityPatment.getFreecash()!=null && !cityPatment.getFreecash().equals("")){
			String[] freecashs = cityPatment.getFreecash().split(";");
			boolean isFirstFlag = false;  //是否已输出第一张奖励代金券
			for(String freecash : freecashs){
				  // The 58mm layout repeats the voucher label line before every voucher. The 80mm
				  // layout shows the label only beside the first one.
				  othercosume58 = othercosume58 + "奖励代金券";
				  blank = ComputeUtil.getBlank("奖励代金券",hhlength58);
				  othercosume58 = othercosume58 + blank;
				  othercosume58 = othercosume58 + "\r\n";
				if(!isFirstFlag){
					  othercosume80 = othercosume80 + "奖励代金券";
					  // On 80mm the first voucher shares its line with the label and is cut to 15
					  // characters. Later ones stand alone and are cut to 20.
					  blank = ComputeUtil.getBlank("奖励代金券"+(freecash.length()>15?freecash.substring(0, 15):freecash),hhlength);
					  othercosume80 = othercosume80 + blank;
					  othercosume80 = othercosume80 + (freecash.length()>15?freecash.substring(0, 15):freecash);
					  othercosume80 = othercosume80 + "\r\n";
					  blank = ComputeUtil.getBlank((freecash.length()>16?freecash.substring(0, 16):freecash),hhlength58);
					  // On 58mm the voucher text comes before its padding, so it sits at the left,
					  // cut to 16 characters.
					  othercosume58 = othercosume58 + (freecash.length()>16?freecash.substring(0, 16):freecash);
					  othercosume58 = othercosume58 + blank;
					  othercosume58 = othercosume58 + "\r\n";
					  isFirstFlag = true;
				}else{
					 blank = ComputeUtil.getBlank(freecash.length()>20?freecash.substring(0, 20):freecash,hhlength);
					  othercosume80 = othercosume80 + blank;
					  othercosume80 = othercosume80 + (freecash.length()>20?freecash.substring(0, 20):freecash);
					  othercosume80 = othercosume80 + "\r\n";
					  blank = ComputeUtil.getBlank((freecash.length()>16?freecash.substring(0, 16):freecash),hhlength58);
					  othercosume58 = othercosume58 + (freecash.length()>16?freecash.substring(0, 16):freecash);
					  othercosume58 = othercosume58 + blank;
					  othercosume58 = othercosume58 + "\r\n";
				}
			}
		}
		// Dropping the last CRLF keeps the block from ending in an empty printed line. An empty
		// block is left as is.
		if(othercosume80.toString().endsWith("\r\n"))
			othercosume80 =( othercosume80.substring(0, othercosume80.length()-2));
		if(othercosume58.toString().endsWith("\r\n"))
			othercosume58 =( othercosume58.substring(0, othercosume58.length()-2));
		
		
		//===============优惠信息====================
		
		if(cityPatment.getCoinop()!= 0){
			
			prefertial80 = prefertial80 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()),hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + String.format("%.2f", cityPatment.getCoinop());
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()),hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + String.format("%.2f", cityPatment.getCoinop());
			prefertial58 = prefertial58 + "\r\n";
	    }else{
	    	
	    	// A zero balance still prints as 0.00, so both balance rows always appear and this
	    	// block is never empty.
	    	prefertial80 = prefertial80 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额0.00",hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + "0.00";
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "积分余额";
			blank = ComputeUtil.getBlank("积分余额0.00",hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + "0.00";
			prefertial58 = prefertial58 + "\r\n";
	    }   
		if(cityPatment.getStoreop()!= 0){
			
			
			prefertial80 = prefertial80 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()),hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + String.format("%.2f",cityPatment.getStoreop());
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()),hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + String.format("%.2f",cityPatment.getStoreop());
			prefertial58 = prefertial58 + "\r\n";
		}else{
	    	
	    	prefertial80 = prefertial80 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额0.00",hhlength);
			prefertial80 = prefertial80 + blank;
			prefertial80 = prefertial80 + "0.00";
			prefertial80 = prefertial80 + "\r\n";
			
			prefertial58 = prefertial58 + "预存余额";
			blank = ComputeUtil.getBlank("预存余额0.00",hhlength58);
			prefertial58 = prefertial58 + blank;
			prefertial58 = prefertial58 + "0.00";
			prefertial58 = prefertial58 + "\r\n";
	    } 
		
		
		
		if(prefertial80.toString().endsWith("\r\n"))
			prefertial80 =( prefertial80.substring(0, prefertial80.length()-2));
		if(prefertial58.toString().endsWith("\r\n"))
			prefertial58 =( prefertial58.substring(0, prefertial58.length()-2));
		
		// The 80mm and 58mm texts are both passed on, and each printer later picks one by its
		// paper type.
		setPrinterinfo(userinfo, organizations, memberinfo80, othercosume80, prefertial80, 
				memberinfo58, othercosume58, prefertial58, cityPatment.getComputerip());
		
		
		return null;
	}
	
	/*
	 * 按打印类型与单据类型查找打印设备，为本机的每台本地打印机写入一条会员卡充值单打印任务
	 * */
	private String setPrinterinfo(
			Userinfo userinfo,Organizations organizations,String memberinfo80, String othercosume80, String prefertial80,
			String memberinfo58, String othercosume58, String prefertial58
			, String rcomputerip
			)
					throws JsonProcessingException {
		// Queues one membership card top-up slip for each local printer found for the fixed print
		// type and bill keys.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> mapparam = new HashMap<>();
		mapparam.put("pitguid", "1");
		mapparam.put("pibguid", "18");
		mapparam.put("pibguid58", "58");
		// The formatter is created per call and used only by this thread.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(mapparam);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
			Printerdevice printerdevice = new Printerdevice();
			// The same Printerinfo object is filled in and inserted once per matching printer, so
			// every field must be set on each pass or the previous printer's value is written
			// again.
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),rcomputerip);
			// Only local printers (flag 1) bound to this computer's IP get a task. A bill type
			// with no such printer is skipped, so the method may insert nothing.
			if(printerdevice != null&&printerdevice.getLocalorremoteflag()==1){
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A null or empty bypdid falls back to the fixed all-zero GUID, so the column is
				// never empty.
				printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")? printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				// Each inserted task gets its own task group, so copies sent to different printers
				// are never grouped together.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				// The print time is taken per printer, so copies can differ by a second.
				headData.setTime(sp.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename("会员卡充值单");
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setBillno("");
				headData.setMoneyepno("");
				headData.setMoneyepname("");
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				
				// Only paper type 58 gets the 32-column layout. Every other value, including 80,
				// gets the 40-column one.
				if(printerdevice.getPapertype()==58){
					headData.setMemberinfo(memberinfo58);
					headData.setOtherconsume(othercosume58);
					headData.setPreferential(prefertial58);
				}else{
					headData.setMemberinfo(memberinfo80);
					headData.setOtherconsume(othercosume80);
					headData.setPreferential(prefertial80);
				}
				headData.setPayinfo("");
				headData.setHotelname(organizations.getOgnname());
				// The labels are joined to the organization fields as given, so a null phone or
				// address prints as the text "null".
				headData.setHoteltel("服务电话:"+organizations.getOgntel());
				headData.setHoteladdress("地址"+organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				ObjectMapper mapper = new ObjectMapper();
				// The header is stored as a JSON string. Any field added to HeadData is serialized
				// into it.
				String headDataStr =  mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				//菜品信息
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
			}
		}
		return null;
	} 
	
}
