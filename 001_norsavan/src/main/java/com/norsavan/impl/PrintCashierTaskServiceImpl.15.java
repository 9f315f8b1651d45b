package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Organizations;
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
	private UserinfoDao userinfoDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;	

	/**
	 * Builds a recharge-reversal receipt in two layouts, one 40 columns wide and one 32 columns
	 * wide for 58-width paper. It queues print tasks only when the payment carries a computer IP,
	 * and it always returns null.
	 */
	public String setPrinterinfoCs(CityPayment cityPatment,Organizations organizations) throws JsonProcessingException {
		// This may be null. It is dereferenced only when a matching printer is found, so it must
		// be present whenever one exists.
		Userinfo userinfo=userinfoDao.getByEpno(cityPatment.getPayuserid());

		 // These are column counts per printed line: 40 for the wide layout and 32 for the
		 // 58-width layout.
		 int size=40;
		 int size58=32;
		 String BlankStr="";
		 
		 String memberInfoStr="";
		 String otherConsumeStr="";
		 String preferentialStr="";
		 
		 String memberInfoStr58="";
		 String otherConsumeStr58="";
		 String preferentialStr58="";
		 
		//会员卡号
		memberInfoStr=memberInfoStr+"会员卡号";
		// The padding is derived from the label and value together, so a longer value gets less
		// padding on a fixed-width line.
		BlankStr=ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMemberno();
		memberInfoStr+="\r\n";
		
		//会员姓名
		memberInfoStr=memberInfoStr+"会员姓名";
		BlankStr=ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMembername();
		memberInfoStr+="\r\n";
		
		//会员等级
		memberInfoStr=memberInfoStr+"会员等级";
		BlankStr=ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size);
		memberInfoStr+=BlankStr;
		memberInfoStr+=cityPatment.getMembertype();
		
		
		//会员卡号
		memberInfoStr58=memberInfoStr58+"会员卡号";
		BlankStr=ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMemberno();
		
		
		//会员姓名
		memberInfoStr58=memberInfoStr58+"会员姓名";
		BlankStr=ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMembername();
		memberInfoStr58+="\r\n";
		
		//会员等级
		memberInfoStr58=memberInfoStr58+"会员等级";
		BlankStr=ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size58);
		memberInfoStr58+=BlankStr;
		memberInfoStr58+=cityPatment.getMembertype();
		

		 //其他消费
		//撤销实收金额
		if(cityPatment.getAmount().doubleValue()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销实收金额";
			BlankStr=ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getAmount());
			otherConsumeStr+="\r\n";
			
			//撤销实收金额
			otherConsumeStr58=otherConsumeStr58+"撤销实收金额";
			BlankStr=ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getAmount());
			otherConsumeStr58+="\r\n";
		}
		
		//撤销奖励金额
		if(cityPatment.getFreemoney()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销奖励金额";
			BlankStr=ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getFreemoney());
			otherConsumeStr+="\r\n";
			
			//撤销奖励金额
			otherConsumeStr58=otherConsumeStr58+"撤销奖励金额";
			BlankStr=ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getFreemoney());
			otherConsumeStr58+="\r\n";
		}
		//撤销充值金额
		if(cityPatment.getPayamount().doubleValue()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销充值金额";
			BlankStr=ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getPayamount());
			otherConsumeStr+="\r\n";
			
			//撤销充值金额
			otherConsumeStr58=otherConsumeStr58+"撤销充值金额";
			BlankStr=ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getPayamount());
			otherConsumeStr58+="\r\n";
		}

		
		//撤销赠送积分
		if(cityPatment.getFreecoin()!=0) {
			otherConsumeStr=otherConsumeStr+"撤销赠送积分";
			BlankStr=ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()), size);
			otherConsumeStr+=BlankStr;
			otherConsumeStr+=String.format("%.2f",cityPatment.getFreecoin());
			otherConsumeStr+="\r\n";
			
			//撤销赠送积分
			otherConsumeStr58=otherConsumeStr58+"撤销赠送积分";
			BlankStr=ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()), size58);
			otherConsumeStr58+=BlankStr;
			otherConsumeStr58+=String.format("%.2f",cityPatment.getFreecoin());
			otherConsumeStr58+="\r\n";
		}

		//撤销奖励代金券
		List<String> strList = new ArrayList<String>();
		// Vouchers come as a ';'-separated list. A null or empty value adds no voucher lines, and
		// split drops trailing empty entries.
		if((cityPatment.getFreecash()!=null)&&(!cityPatment.getFreecash().equals(""))) {
			String[] strings = cityPatment.getFreecash().split(";");
			boolean isFirstDJQ = false;
			for(String string:strings) {
				// The 32-column layout repeats the label on its own line for every voucher. The
				// 40-column layout labels only the first one.
				otherConsumeStr58=otherConsumeStr58+"撤销奖励代金券";
				BlankStr=ComputeUtil.getBlank("撤销奖励代金券", size58);
				otherConsumeStr58+=BlankStr;
				otherConsumeStr58+="\r\n";
				
				strList.add(string);
				
				if(!isFirstDJQ) { //第一个给个名称
					//撤销奖励代金券
					otherConsumeStr=otherConsumeStr+"撤销奖励代金券";
					// The first voucher shares its line with the label, so it is cut to 15
					// characters. For example, a 22-character entry prints only its first 15.
					BlankStr=ComputeUtil.getBlank("撤销奖励代金券"+(string.length()>15?string.substring(0, 15):string), size);
					otherConsumeStr+=BlankStr;
					otherConsumeStr+=(string.length()>15?string.substring(0, 15):string);
					otherConsumeStr+="\r\n";
					BlankStr=ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					// Here the value comes before the padding, so vouchers are left-aligned in the
					// 32-column layout. Elsewhere values are right-aligned.
					otherConsumeStr58+=(string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58+=BlankStr;
					otherConsumeStr58+="\r\n";
					
					
					isFirstDJQ=true;
				}else {
					// Later vouchers have a line to themselves, so they may use up to 20
					// characters.
					BlankStr=ComputeUtil.getBlank((string.length()>20?string.substring(0, 20):string), size);
					otherConsumeStr+=BlankStr;
					otherConsumeStr+=(string.length()>20?string.substring(0, 20):string);
					otherConsumeStr+="\r\n";
					BlankStr=ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					otherConsumeStr58+=(string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58+=BlankStr;
					otherConsumeStr58+="\r\n";
				}
			}
		}
		//如果最后余"\r\n",去掉
		if(otherConsumeStr.toString().endsWith("\r\n")) {
			otherConsumeStr=otherConsumeStr.substring(0,otherConsumeStr.length()-2);
		}
		if(otherConsumeStr58.toString().endsWith("\r\n")) {
			otherConsumeStr58=otherConsumeStr58.substring(0,otherConsumeStr58.length()-2);
		}
		
		
		//剩余
		//积分余额
		if(cityPatment.getCoinop()!=0) {
			preferentialStr=preferentialStr+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()), size);
			preferentialStr+=BlankStr;
			preferentialStr+=String.format("%.2f",cityPatment.getCoinop());
			preferentialStr+="\r\n";
			
			//积分余额
			preferentialStr58=preferentialStr58+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()), size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+=String.format("%.2f",cityPatment.getCoinop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr=preferentialStr+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额0.00", size);
			preferentialStr+=BlankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			//积分余额
			preferentialStr58=preferentialStr58+"积分余额";
			BlankStr=ComputeUtil.getBlank("积分余额0.00", size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}
		
		//预存余额
		if(cityPatment.getStoreop()!=0) {
			preferentialStr=preferentialStr+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()), size);
			preferentialStr+=BlankStr;
			preferentialStr+=String.format("%.2f",cityPatment.getStoreop());
			preferentialStr+="\r\n";
			
			//预存余额
			preferentialStr58=preferentialStr58+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()), size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+=String.format("%.2f",cityPatment.getStoreop());
			preferentialStr58+="\r\n";
		}else {
			preferentialStr=preferentialStr+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额0.00", size);
			preferentialStr+=BlankStr;
			preferentialStr+="0.00";
			preferentialStr+="\r\n";
			
			//预存余额
			preferentialStr58=preferentialStr58+"预存余额";
			BlankStr=ComputeUtil.getBlank("预存余额0.00", size58);
			preferentialStr58+=BlankStr;
			preferentialStr58+="0.00";
			preferentialStr58+="\r\n";
		}
		
		//如果最后余"\r\n",去掉
		if(preferentialStr.toString().endsWith("\r\n")) {
			preferentialStr=preferentialStr.substring(0,preferentialStr.length()-2);
		}
		if(preferentialStr58.toString().endsWith("\r\n")) {
			preferentialStr58=preferentialStr58.substring(0,preferentialStr58.length()-2);
		}
		if(!StringUtils.isBlank(cityPatment.getComputerip()))
			 setPrinterinfoCs(userinfo,organizations,memberInfoStr,otherConsumeStr,preferentialStr,memberInfoStr58,otherConsumeStr58,preferentialStr58,cityPatment.getComputerip());
		 return null;
	}

	/**
	 * Inserts one print task per bill-type entry whose device is bound to this computer IP and is
	 * flagged local. The same Printerinfo object is refilled and inserted on each pass.
	 */
	private String setPrinterinfoCs(Userinfo userinfo,Organizations organizations,String memberInfoStr,String otherConsumeStr,String preferentialStr
			,String memberInfoStr58,String otherConsumeStr58,String preferentialStr58,String computerip) 
					throws JsonProcessingException {
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();

		map.put("pitguid","1");
		map.put("pibguid", "18");
		map.put("pibguid58", "58");
		// The formatter is local to the call because SimpleDateFormat is not thread-safe, and this
		// service is a singleton.
		SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills  = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills)
		{ 
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			// A null result means this computer has no such device, so nothing is queued for that
			// entry.
			if(printerdevice != null && printerdevice.getLocalorremoteflag() == 1)
			{
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A missing bypass id is stored as the fixed all-zero GUID rather than as null or
				// empty.
				printerinfo.setBypdguid((printerdevice.getBypdid()!=null && !printerdevice.getBypdid().equals(""))?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				// Every device gets its own new task group, even within one call.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);  //设置状态初始化状态
				printerinfo.setCreatedate(new Date());

				/*HeaderData*/
				HeadData headData  = new HeadData();
				headData.setGuid("");  //BillGUID
				headData.setBlname(""); //菜单名称
				headData.setTableno(""); //桌台号
				headData.setTablename(""); //桌台名称
				headData.setTime(sp.format(new Date()));  //时间
				headData.setTaskname(printerdevicetypebill.getPitaliasname());  //出品部门名称
				headData.setPostagename("充值撤销单");  //单据类型名称
				headData.setTargettableno("");
				headData.setTargettablename("");
				// This needs userinfo to be non-null; otherwise the call fails here after earlier
				// devices may already have been inserted.
				headData.setEpno(userinfo.getEpno());  //点菜人编号
				headData.setEpname(userinfo.getEpname());  //点菜人名称
				headData.setBillno("");  //账单号
				headData.setMoneyepno("");  //收银员编号
				headData.setMoneyepname("");  //收银员名称
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				// Only paper type exactly 58 gets the 32-column text. Any other value gets the
				// 40-column text.
				if(printerdevice.getPapertype()==58) {//纸宽58，按58来
					headData.setMemberinfo(memberInfoStr58);
					headData.setOtherconsume(otherConsumeStr58);
					headData.setPreferential(preferentialStr58);
				}else {
					headData.setMemberinfo(memberInfoStr);
					headData.setOtherconsume(otherConsumeStr);
					headData.setPreferential(preferentialStr);
				}
				headData.setPayinfo("");
				headData.setHotelname(organizations.getOgnname());
				headData.setHoteltel("服务电话:"+organizations.getOgntel());
				headData.setHoteladdress("地址"+organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				
				ObjectMapper mapper = new ObjectMapper();
				// The header travels to the printer side as JSON. A serialization failure
				// propagates and stops the remaining devices.
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				// A reversal receipt has no dish lines, so the dish data is always empty.
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
	
			}
			
		} 

		return null;
	}

	
}
