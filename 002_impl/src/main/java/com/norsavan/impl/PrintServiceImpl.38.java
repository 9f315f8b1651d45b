package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Organizations;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService{

	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

	@Autowired
	private UserinfoDao userinfoDao;

	public String setPrinterinfoCs(CityPayment cityPatment, Organizations organizations,int reprint)
			throws Exception {
		logger.info("多语言打印=====================会员充值打印");
		
		Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getEpno());
		
		// Two texts are built side by side, one 40 columns wide and one 32 wide. Every field is
		// written to both with the matching width.
		int size = 40;
		int size58 = 32;
		String blankStr = "";
		String memberInfoStr = "";
		String otherConsumeStr = "";
		String preferentialStr = "";
		String memberInfoStr58 = "";
		String otherConsumeStr58 = "";
		String preferentialStr58 = "";
		
		memberInfoStr+="会员卡号";
		// Padding is computed from the label and value together at the layout width, and the
		// padding goes between them. The same pattern repeats for every field below.
		blankStr = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size);
		memberInfoStr += blankStr;
		memberInfoStr += cityPatment.getMemberno();
		memberInfoStr += "\r\n";
		memberInfoStr+="会员姓名";
		blankStr = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size);
		memberInfoStr += blankStr;
		memberInfoStr += cityPatment.getMembername();
		memberInfoStr += "\r\n";
		memberInfoStr+="会员等级";
		blankStr = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size);
		memberInfoStr += blankStr;
		memberInfoStr += cityPatment.getMembertype();
		
		memberInfoStr58+="会员卡号";
		blankStr = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno(), size58);
		memberInfoStr58 += blankStr;
		memberInfoStr58 += cityPatment.getMemberno();
		memberInfoStr58 += "\r\n";
		memberInfoStr58+="会员姓名";
		blankStr = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername(), size58);
		memberInfoStr58 += blankStr;
		memberInfoStr58 += cityPatment.getMembername();
		memberInfoStr58 += "\r\n";
		memberInfoStr58+="会员等级";
		blankStr = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype(), size58);
		memberInfoStr58 += blankStr;
		memberInfoStr58 += cityPatment.getMembertype();
		
		if(cityPatment.getAmount().doubleValue()!=0){
			otherConsumeStr += "实收金额";
			blankStr = ComputeUtil.getBlank("实收金额"+String.format("%.2f", cityPatment.getAmount()), size);
			otherConsumeStr += blankStr;
			otherConsumeStr +=String.format("%.2f", cityPatment.getAmount());
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "实收金额";
			blankStr = ComputeUtil.getBlank("实收金额"+String.format("%.2f", cityPatment.getAmount()), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 +=String.format("%.2f", cityPatment.getAmount());
			otherConsumeStr58 += "\r\n";
		}
		// Payment method uses the same condition as the received amount, so both lines appear or
		// neither does.
		if(cityPatment.getAmount().doubleValue()!=0){
			otherConsumeStr += "支付方式";
			blankStr = ComputeUtil.getBlank("支付方式"+cityPatment.getPmname(), size);
			otherConsumeStr += blankStr;
			otherConsumeStr +=cityPatment.getPmname();
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "支付方式";
			blankStr = ComputeUtil.getBlank("支付方式"+cityPatment.getPmname(), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 +=cityPatment.getPmname();
			otherConsumeStr58 += "\r\n";
		}
		// The reward line is payamount minus amount, e.g. payamount 120.00 and amount 100.00 print
		// 20.00. It is skipped when the two are equal. This and the lines above require
		// getAmount() and getPayamount() to be non-null.
		if((cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue())!=0){
			otherConsumeStr += "奖励金额";
			blankStr = ComputeUtil.getBlank("奖励金额"+String.format("%.2f", cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()), size);
			otherConsumeStr += blankStr;
			otherConsumeStr += String.format("%.2f", cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue());
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "奖励金额";
			blankStr = ComputeUtil.getBlank("奖励金额"+String.format("%.2f", cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue()), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 += String.format("%.2f", cityPatment.getPayamount().doubleValue()-cityPatment.getAmount().doubleValue());
			otherConsumeStr58 += "\r\n";
		}
		if(cityPatment.getPayamount().doubleValue()!=0){
			otherConsumeStr += "充值金额";
			blankStr = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()), size);
			otherConsumeStr += blankStr;
			otherConsumeStr += String.format("%.2f", cityPatment.getPayamount());
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "充值金额";
			blankStr = ComputeUtil.getBlank("充值金额"+String.format("%.2f", cityPatment.getPayamount()), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 += String.format("%.2f", cityPatment.getPayamount());
			otherConsumeStr58 += "\r\n";
		}
		
		//赠送积分-充赠
		if(cityPatment.getFreecoin()!=0){
			otherConsumeStr += "赠送积分";
			blankStr = ComputeUtil.getBlank("赠送积分"+String.format("%.2f", cityPatment.getFreecoin()), size);
			otherConsumeStr += blankStr;
			otherConsumeStr += String.format("%.2f", cityPatment.getFreecoin());
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "赠送积分";
			blankStr = ComputeUtil.getBlank("赠送积分"+String.format("%.2f", cityPatment.getFreecoin()), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 += String.format("%.2f", cityPatment.getFreecoin());
			otherConsumeStr58 += "\r\n";
		}
		//充值赠送代金券
		if(cityPatment.getFreecash()!=null&&!cityPatment.getFreecash().equals("")){
			// Each ";"-separated entry is printed. In the 32-column text every entry gets its own
			// label line followed by a value line cut to 16 characters, with the padding after the
			// value.
			String[] strings = cityPatment.getFreecash().split(";");
			boolean flag = false;
			for(String string:strings){
				otherConsumeStr58 += "奖励代金券";
				blankStr = ComputeUtil.getBlank("奖励代金券", size58);
				otherConsumeStr58 += blankStr;
				otherConsumeStr58 += "\r\n";
				// In the 40-column text only the first entry shares the label's line and is cut to
				// 15 characters. Later entries go on their own right-aligned lines, cut to 20.
				if(!flag){
					otherConsumeStr += "奖励代金券";
					blankStr = ComputeUtil.getBlank("奖励代金券"+(string.length()>15?string.substring(0, 15):string), size);
					otherConsumeStr += blankStr;
					otherConsumeStr += (string.length()>15?string.substring(0, 15):string);
					otherConsumeStr += "\r\n";
					blankStr = ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					otherConsumeStr58 += (string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58 += blankStr;
					otherConsumeStr58 += "\r\n";
					flag = true;
				}else{
					blankStr = ComputeUtil.getBlank((string.length()>20?string.substring(0, 20):string), size);
					otherConsumeStr += blankStr;
					otherConsumeStr += (string.length()>20?string.substring(0, 20):string);
					otherConsumeStr += "\r\n";
					blankStr = ComputeUtil.getBlank((string.length()>16?string.substring(0, 16):string), size58);
					otherConsumeStr58 += (string.length()>16?string.substring(0, 16):string);
					otherConsumeStr58 += blankStr;
					otherConsumeStr58 += "\r\n";
				}
			}
		}
		// The null check comes second, but "".equals(null) is false, so a null remark still
		// reaches it and no line is printed.
		if(!"".equals(cityPatment.getChargeremark())&&cityPatment.getChargeremark()!=null){
			otherConsumeStr += "备注";
			blankStr = ComputeUtil.getBlank("备注"+cityPatment.getChargeremark(), size);
			otherConsumeStr += blankStr;
			otherConsumeStr +=cityPatment.getChargeremark();
			otherConsumeStr += "\r\n";
			otherConsumeStr58 += "备注";
			blankStr = ComputeUtil.getBlank("备注"+cityPatment.getChargeremark(), size58);
			otherConsumeStr58 += blankStr;
			otherConsumeStr58 +=cityPatment.getChargeremark();
			otherConsumeStr58 += "\r\n";
		}
		// Drop the trailing "\r\n" (2 chars) so the block ends on its last line. If no field was
		// printed, the string stays empty.
		if(otherConsumeStr.toString().endsWith("\r\n")){
			otherConsumeStr = otherConsumeStr .substring(0,otherConsumeStr.length()-2);
		}
		if(otherConsumeStr58.toString().endsWith("\r\n")){
			otherConsumeStr58 = otherConsumeStr58 .substring(0,otherConsumeStr58.length()-2);
		}
		
		// The balance lines always print; a zero balance is written as "0.00" rather than omitted.
		if(cityPatment.getCoinop()!=0){
			preferentialStr+="积分余额" ;
			blankStr = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()), size);
			preferentialStr += blankStr;
			preferentialStr+=String.format("%.2f", cityPatment.getCoinop());
			preferentialStr += "\r\n";
			preferentialStr58+="积分余额" ;
			blankStr = ComputeUtil.getBlank("积分余额"+String.format("%.2f", cityPatment.getCoinop()), size58);
			preferentialStr58 += blankStr;
			preferentialStr58+=String.format("%.2f", cityPatment.getCoinop());
			preferentialStr58 += "\r\n";
		}else{
			preferentialStr+="积分余额" ;
			blankStr = ComputeUtil.getBlank("积分余额"+"0.00", size);
			preferentialStr += blankStr;
			preferentialStr+="0.00";
			preferentialStr += "\r\n";
			preferentialStr58+="积分余额" ;
			blankStr = ComputeUtil.getBlank("积分余额"+"0.00", size58);
			preferentialStr58 += blankStr;
			preferentialStr58+="0.00";
			preferentialStr58 += "\r\n";
		}
		if(cityPatment.getStoreop()!=0){
			preferentialStr+="预存余额" ;
			blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", cityPatment.getStoreop()), size);
			preferentialStr += blankStr;
			preferentialStr+=String.format("%.2f", cityPatment.getStoreop());
			preferentialStr += "\r\n";
			preferentialStr58+="预存余额" ;
			blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f", cityPatment.getStoreop()), size58);
			preferentialStr58 += blankStr;
			preferentialStr58+=String.format("%.2f", cityPatment.getStoreop());
			preferentialStr58 += "\r\n";
		}else{
			preferentialStr+="预存余额" ;
			blankStr = ComputeUtil.getBlank("预存余额"+"0.00", size);
			preferentialStr += blankStr;
			preferentialStr+="0.00";
			preferentialStr += "\r\n";
			preferentialStr58+="预存余额" ;
			blankStr = ComputeUtil.getBlank("预存余额"+"0.00", size58);
			preferentialStr58 += blankStr;
			preferentialStr58+="0.00";
			preferentialStr58 += "\r\n";
		}
		
		// Same trailing "\r\n" trim as the consume block. This block is never empty because both
		// balance lines always print.
		if(preferentialStr.toString().endsWith("\r\n")){
			preferentialStr = preferentialStr .substring(0,preferentialStr.length()-2);
		}
		if(preferentialStr58.toString().endsWith("\r\n")){
			preferentialStr58 = preferentialStr58 .substring(0,preferentialStr58.length()-2);
		}
		
		// All six texts, the looked-up user, the organization, the payment and the reprint flag
		// are passed on together for printing.
		setPrinterinfocsprint(userinfo, organizations, memberInfoStr, otherConsumeStr,preferentialStr,memberInfoStr58,otherConsumeStr58,preferentialStr58,cityPatment,reprint);

		// Always returns null; the output goes through the call above.
		return null;
	}	
	
}
