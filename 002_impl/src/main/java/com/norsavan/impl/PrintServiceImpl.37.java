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
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;

    /**
     * Builds the text for a recharge-cancel slip in two layouts. The 40-column strings are for
     * wide paper and the 32-column ones for 58 mm paper. A print job is queued only when the
     * payment carries a computer IP. Always returns null.
     */
    public String setPrinterinfoCscancel(CityPayment cityPatment, Organizations organizations) throws Exception {
    	logger.info("多语言打印=====================setPrinterinfoCscancel");
    	//获取跟单信息  用于打印
    	Userinfo userinfo = userinfoDao.getByEpno(cityPatment.getPayuserid());
        // Row widths in characters: 40 for wide paper, 32 for 58 mm paper.
        int size = 40;
        int size58 = 32;
        String blankStr = "";//空格
        String memberInfoStr = "";//会员信息
        String otherConsumeStr = "";//其他消费
        String preferentialStr = "";//优惠信息
        String memberInfoStr_58 = "";//58毫米 会员信息
        String otherConsumeStr_58 = "";//58毫米 其他消费
        String preferentialStr_58 = "";//58毫米 优惠信息

        //处理空格
        memberInfoStr += "会员卡号";
        // Each row is label, filler, value. The filler is computed from the whole label-plus-value
        // text and the column width, so changing either the label or the value changes the gap.
        blankStr = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno() ,size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMemberno();
        memberInfoStr += "\r\n";
        memberInfoStr += "会员姓名";
        blankStr = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername() ,size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMembername();
        memberInfoStr += "\r\n";
        memberInfoStr += "会员等级";
        blankStr = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype() ,size);
        memberInfoStr += blankStr;
        memberInfoStr += cityPatment.getMembertype();

        //处理58毫米空格
        memberInfoStr_58 += "会员卡号";
        blankStr = ComputeUtil.getBlank("会员卡号"+cityPatment.getMemberno() ,size58);
        memberInfoStr_58 += blankStr;
        memberInfoStr_58 += cityPatment.getMemberno();
        memberInfoStr_58 += "会员姓名";
        blankStr = ComputeUtil.getBlank("会员姓名"+cityPatment.getMembername() ,size58);
        memberInfoStr_58 += blankStr;
        memberInfoStr_58 += cityPatment.getMembername();
        memberInfoStr_58 += "\r\n";
        memberInfoStr_58 += "会员等级";
        blankStr = ComputeUtil.getBlank("会员等级"+cityPatment.getMembertype() ,size58);
        memberInfoStr_58 += blankStr;
        memberInfoStr_58 += cityPatment.getMembertype();

        // Amount and payamount are unwrapped with doubleValue(), so a null would throw here. Lines
        // whose value is zero are left off the slip.
        if(cityPatment.getAmount().doubleValue()!=0 ) {
        	otherConsumeStr +="撤销实收金额";
	        blankStr = ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()) ,size);
	        otherConsumeStr += blankStr;
	        otherConsumeStr += String.format("%.2f",cityPatment.getAmount());
	        otherConsumeStr +="\r\n";

	        otherConsumeStr_58 +="撤销实收金额";
	        blankStr = ComputeUtil.getBlank("撤销实收金额"+String.format("%.2f",cityPatment.getAmount()) ,size58);
	        otherConsumeStr_58 += blankStr;
	        otherConsumeStr_58 += String.format("%.2f",cityPatment.getAmount());
	        otherConsumeStr_58 +="\r\n";
        }
        if(cityPatment.getFreemoney()!=0 ) {
	        otherConsumeStr +="撤销奖励金额";
	        blankStr = ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()) ,size);
	        otherConsumeStr += blankStr;
	        otherConsumeStr += String.format("%.2f",cityPatment.getFreemoney());
	        otherConsumeStr +="\r\n";

	        otherConsumeStr_58 +="撤销奖励金额";
	        blankStr = ComputeUtil.getBlank("撤销奖励金额"+String.format("%.2f",cityPatment.getFreemoney()) ,size58);
	        otherConsumeStr_58 += blankStr;
	        otherConsumeStr_58 += String.format("%.2f",cityPatment.getFreemoney());
	        otherConsumeStr_58 +="\r\n";
        }
        if(cityPatment.getPayamount().doubleValue()!=0 ) {
	        otherConsumeStr +="撤销充值金额";
	        blankStr = ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()) ,size);
	        otherConsumeStr += blankStr;
	        otherConsumeStr += String.format("%.2f",cityPatment.getPayamount());
	        otherConsumeStr +="\r\n";

	        otherConsumeStr_58 +="撤销充值金额";
	        blankStr = ComputeUtil.getBlank("撤销充值金额"+String.format("%.2f",cityPatment.getPayamount()) ,size58);
	        otherConsumeStr_58 += blankStr;
	        otherConsumeStr_58 += String.format("%.2f",cityPatment.getPayamount());
	        otherConsumeStr_58 +="\r\n";
        }
        if(cityPatment.getFreecoin()!=0 ) {
	        otherConsumeStr +="撤销赠送积分";
	        blankStr = ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()) ,size);
	        otherConsumeStr += blankStr;
	        otherConsumeStr += String.format("%.2f",cityPatment.getFreecoin());
	        otherConsumeStr +="\r\n";

	        otherConsumeStr_58 +="撤销赠送积分";
	        blankStr = ComputeUtil.getBlank("撤销赠送积分"+String.format("%.2f",cityPatment.getFreecoin()) ,size58);
	        otherConsumeStr_58 += blankStr;
	        otherConsumeStr_58 += String.format("%.2f",cityPatment.getFreecoin());
	        otherConsumeStr_58 +="\r\n";
        }

        List<String> strList = new ArrayList<String>();
        // Freecash is a ';'-separated list of voucher entries, and each entry gets its own row. On
        // wide paper only the first entry sits on the label row, cut to 15 characters; later
        // entries stand alone, cut to 20. On 58 mm paper the label row is repeated for every entry
        // and each entry is cut to 16.
        if(cityPatment .getFreecash()!=null && !cityPatment.getFreecash().equals("") ) {
        	String[] strings = cityPatment.getFreecash().split(";");
        	boolean titleFlag = false;
        	for (String string : strings) {
        		otherConsumeStr_58 +="撤销奖励代金券";
    			blankStr = ComputeUtil.getBlank("撤销奖励代金券" ,size58);
    			otherConsumeStr_58 += blankStr;
	        	otherConsumeStr_58 +="\r\n";
			strList.add((string));
			if(!titleFlag) {
				otherConsumeStr +="撤销奖励代金券";
			    blankStr = ComputeUtil.getBlank("撤销奖励代金券"+
			    (string.length()>15?string.substring(0, 15):string) ,size);
			    otherConsumeStr += blankStr;

			    otherConsumeStr += string.length()>15?string.substring(0, 15):string;
			    otherConsumeStr +="\r\n";

			    blankStr = string.length()>16 ?string.substring(0, 16) :string;
			    blankStr = ComputeUtil.getBlank(blankStr,size58);
			    otherConsumeStr_58 += string.length()>16 ?string.substring(0, 16) :string;
			    otherConsumeStr_58 += blankStr;
			    otherConsumeStr_58 +="\r\n";
			    titleFlag = true;
			}else {
				blankStr = ComputeUtil.getBlank(string.length()>20
						? string.substring(0, 20) : string ,size);
			    otherConsumeStr += blankStr;
			    otherConsumeStr += string.length()>20
					? string.substring(0, 20) : string;
			   otherConsumeStr +="\r\n";
			   blankStr = ComputeUtil.getBlank(string.length()>16
					   ? string.substring(0, 16) : string ,size58);
			   otherConsumeStr_58 += string.length()>16
					   ? string.substring(0, 16) : string;
			   otherConsumeStr_58 += blankStr;
				otherConsumeStr_58 +="\r\n";
			}
		}
        }

        if(!"".equals(cityPatment.getChargeremark()) && cityPatment.getChargeremark()!=null ) {
	        otherConsumeStr +="备注";
	        blankStr = ComputeUtil.getBlank("备注"+cityPatment.getChargeremark() ,size);
	        otherConsumeStr += blankStr;
	        otherConsumeStr += cityPatment.getChargeremark();
	        otherConsumeStr +="\r\n";

	        otherConsumeStr_58 +="备注";
	        blankStr = ComputeUtil.getBlank("备注"+cityPatment.getChargeremark() ,size58);
	        otherConsumeStr_58 += blankStr;
	        otherConsumeStr_58 += cityPatment.getChargeremark();
	        otherConsumeStr_58 +="\r\n";
        }
        // The trailing CRLF is dropped so the block does not end in an empty line. A block with no
        // rows stays an empty string.
        if (otherConsumeStr.toString().endsWith("\r\n")) {
			otherConsumeStr = otherConsumeStr.substring(0, otherConsumeStr.length()-2);
		}
        if (otherConsumeStr_58.toString().endsWith("\r\n")) {
        	otherConsumeStr_58 = otherConsumeStr_58.substring(0, otherConsumeStr_58.length()-2);
		}

	        //积分余额
	        if(cityPatment.getCoinop()!=0) {
	        	preferentialStr += "积分余额";
	            blankStr = ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()) ,size);
	            preferentialStr += blankStr;
	            preferentialStr += String.format("%.2f",cityPatment.getCoinop());
	            preferentialStr += "\r\n";

	            preferentialStr_58 += "积分余额";
	            blankStr = ComputeUtil.getBlank("积分余额"+String.format("%.2f",cityPatment.getCoinop()) ,size58);
	            preferentialStr_58 += blankStr;
	            preferentialStr_58 += String.format("%.2f",cityPatment.getCoinop());
	            preferentialStr_58 += "\r\n";
	        }else {//余额为0 也要显示
	            preferentialStr += "积分余额";
	            // The literal "0.00" matches what %.2f gives for zero, so the gap equals the one a
	            // formatted zero would get.
	            blankStr = ComputeUtil.getBlank("积分余额0.00" , size);
		        preferentialStr += blankStr;
		        preferentialStr += "0.00";
		        preferentialStr += "\r\n";

		        preferentialStr_58 += "积分余额";
		        blankStr = ComputeUtil.getBlank("积分余额0.00" , size58);
		        preferentialStr_58 += blankStr;
		        preferentialStr_58 += "0.00";
		        preferentialStr_58 += "\r\n";
	        }

	        //预存余额
	        if(cityPatment.getStoreop()!=0) {
	        	preferentialStr += "预存余额";
	            blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()) ,size);
	            preferentialStr += blankStr;
	            preferentialStr += String.format("%.2f",cityPatment.getStoreop());
	            preferentialStr += "\r\n";

	            preferentialStr_58 += "预存余额";
	            blankStr = ComputeUtil.getBlank("预存余额"+String.format("%.2f",cityPatment.getStoreop()) ,size58);
	            preferentialStr_58 += blankStr;
	            preferentialStr_58 += String.format("%.2f",cityPatment.getStoreop());
	            preferentialStr_58 += "\r\n";
	        }else {//余额为0 也要显示
	        	preferentialStr += "预存余额";
	            blankStr = ComputeUtil.getBlank("预存余额0.00" ,size);
	            preferentialStr += blankStr;
	            preferentialStr += "0.00";
		        preferentialStr += "\r\n";

		        preferentialStr_58 += "预存余额";
		        blankStr = ComputeUtil.getBlank("预存余额0.00" ,size58);
		        preferentialStr_58 += blankStr;
		        preferentialStr_58 += "0.00";
		        preferentialStr_58 += "\r\n";
	        }

	        // Both balance rows are always written, even at zero, so this block is never empty.
	        if (preferentialStr.endsWith("\r\n")) {
				preferentialStr = preferentialStr.substring(0, preferentialStr.length()-2);
			}
	        if (preferentialStr_58.endsWith("\r\n")) {
	        	preferentialStr_58 = preferentialStr_58.substring(0, preferentialStr_58.length()-2);
			}

		// With a blank IP every string built above is discarded and nothing is printed.
		if (!StringUtils.isBlank(cityPatment.getComputerip())) {

			setPrinterinfoCscancelprint(userinfo, organizations, memberInfoStr, otherConsumeStr, preferentialStr,
					memberInfoStr_58, otherConsumeStr_58, preferentialStr_58,
					cityPatment.getComputerip());
		}

    	return null;
    }

	/**
	 * 多语言打印
	 * @param userinfo//跟单信息
	 * @param organizations//酒店信息
	 * @param memberInfoStr//会员信息
	 * @param otherConsumeStr//其他消费
	 * @param preferentialStr//优惠信息
	 * @param memberInfoStr_58//会员信息58打印机
	 * @param otherConsumeStr_58//其他消费58打印机
	 * @param preferentialStr_58//优惠信息58打印机
	 * @param computerip
	 * @return
	 * @throws JsonProcessingException
	 */
	private String setPrinterinfoCscancelprint(Userinfo userinfo, Organizations organizations, String memberInfoStr,
	String otherConsumeStr, String preferentialStr, String memberInfoStr_58, String otherConsumeStr_58,
	String preferentialStr_58, String computerip) throws JsonProcessingException {
		logger.info("多语言打印=====================setPrinterinfoCscancelprint");
		// A single Printerinfo is filled and inserted for every matching device. Each insert
		// writes the field values set in that iteration.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("pitguid", "1");
		map.put("pibguid", "18");
		map.put("pibguid58", "58");
		// Created per call, so this non-thread-safe formatter is never shared between requests.
		SimpleDateFormat sp  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// These filter values select which bill types, and so which devices, receive the slip.
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		//遍历打印设备
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
			// Only a device bound to this computer IP with localorremoteflag 1 gets a job. If no
			// device matches, nothing is inserted for that bill type.
			if (printerdevice!=null && printerdevice.getLocalorremoteflag() == 1) {
				printerinfo.setPdguid(printerdevice.getPdguid());

					// A null or empty bypdid is stored as the fixed all-zero GUID string rather
					// than left empty.
					printerinfo.setBypdguid(printerdevice.getBypdid()!=null &&
					  !printerdevice.getBypdid().equals("")?
					  printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");


				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				// Each device's job gets its own new task group.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				//处理表头信息
				HeadData headData = new HeadData();
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename("充值撤销单");
				headData.setTargettableno("");
				headData.setTargettablename("");
				// Userinfo comes from the lookup by payuserid and must be non-null here, or this
				// line throws.
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
	        	headData.setBillno("");
				headData.setMoneyepno("");
				headData.setMoneyepname("");
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());

				// 58毫米打印机单独处理的信息
				if (printerdevice.getPapertype() == 58) {
					//处理信息内容
					headData.setMemberinfo(memberInfoStr_58);
					headData.setOtherconsume(otherConsumeStr_58);
					headData.setPreferential(preferentialStr_58);
				}else {
					headData.setMemberinfo(memberInfoStr);
					headData.setOtherconsume(otherConsumeStr);
					headData.setPreferential(preferentialStr);
				}
				headData.setPayinfo("");
				headData.setHotelname(organizations.getOgnname());//酒店名称
				headData.setHoteltel(organizations.getOgntel()); //酒店电话
				headData.setHoteladdress(organizations.getOgnadd());//酒店地址
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
	            // The header is stored as JSON text. A serialization failure surfaces as
	            // JsonProcessingException, and rows already inserted for earlier devices stay.
	            ObjectMapper mapper = new ObjectMapper();
	            String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
			}
		}
		return null;
	}

}
