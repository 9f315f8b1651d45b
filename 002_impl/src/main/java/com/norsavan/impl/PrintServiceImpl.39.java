package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.common.Utils;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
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
	private PrinterinfoDao printerinfoDao;

	/**
	 * 給印表機塞打印數據
	 * 
	 * @param userinfo
	 * @param organizations
	 * @param memberInfoStr
	 * @param otherConsumeStr
	 * @param preferentialStr
	 * @param memberInfoStr58
	 * @param otherConsumeStr58
	 * @param preferentialStr58
	 * @param cityPatment
	 * @param reprint
	 *            是否補打單子 1或者2是補打 其他是正常打單
	 * @return
	 * @throws JsonProcessingException
	 */
	private String setPrinterinfocsprint(Userinfo userinfo, Organizations organizations, String memberInfoStr, String otherConsumeStr,
			String preferentialStr, String memberInfoStr58, String otherConsumeStr58, String preferentialStr58, CityPayment cityPatment,
			int reprint) throws JsonProcessingException {
		logger.info("多语言打印=====================setPrinterinfocsprint");
		// One Printerinfo is reused for every matching device, and each insert writes its current
		// field values, so any field set for one device must be set again on every pass.
		Printerinfo printerinfo = new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<>();
		map.put("pitguid", "1");
		map.put("pibguid", "18");
		map.put("pibguid58", "58");
		// Kept local because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			Printerdevice printerdevice = new Printerdevice();
			// cityPatment must not be null, since its computer IP picks the device.
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), cityPatment.getComputerip());
			// Only a device found for this bill type and the payment's computer IP, with
			// local-or-remote flag 1, gets a row. Anything else is skipped without notice.
			if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A null or empty backup device id is stored as the all-zero GUID string, never as
				// null or empty.
				printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				// Reprint values 1 and 2 always print one copy. Any other value uses the bill's
				// configured count.
				if (reprint == 1 || reprint == 2) {
					printerinfo.setPrintercount(1);// 補打 打一份
				} else {
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				}

				// Each device row gets its own random task group.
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
				headData.setTime(sp.format(new Date()));
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				// QR codes are read only when the invoice flag is 1. They are a comma-separated
				// list, and each one is turned into base64 image data.
				if (cityPatment.getInvoiceflag() == 1) {
					List<String> qrCodes = new ArrayList<>();
					if (!com.alibaba.druid.util.StringUtils.isEmpty(cityPatment.getQrcode())) {
						String[] qrs = cityPatment.getQrcode().split(",");
						if (qrs.length != 0) {
							for (String qr : qrs) {
								qrCodes.add(InvoiceServiceImpl.getQrTobase64Code(qr));
							}
						}
					}
					// The invoice text and amount are set only if at least one code was produced.
					if (!Utils.isListNull(qrCodes)) {
						headData.setInvoicetext("开具发票请扫码（部分支付方式支付的金额不可开发票）根据相关税法规定电子发票与纸质发票具有同等的法律效力，"
								+ "电子发票的开票日期同网上申请电子发票的日期，如您需要当日的电子发票，请务必在消费当日扫码申请电子发票。电子发票二维码当月有效，扫码时请保持小票平整");
						headData.setInvoicetextmini("电子发票二维码");
						// The amount is shown with two decimals, for example 12.5 becomes
						// "(发票额12.50)".
						headData.setInvoicemoney("(发票额" + String.format("%.2f", cityPatment.getAmount()) + ")");
						for (int i = 0; i < qrCodes.size(); i++) {
							// Index 0 fills slot 1. Only ten slots exist, so any code after the
							// tenth is dropped.
							switch (i + 1) {
							case 1:
								headData.setInvoicecode1("电子发票码1");
								headData.setInvoicepic1("tupiantupian" + qrCodes.get(i));
								break;
							case 2:
								headData.setInvoicecode2("电子发票码2");
								headData.setInvoicepic2("tupiantupian" + qrCodes.get(i));
								break;
							case 3:
								headData.setInvoicecode3("电子发票码3");
								headData.setInvoicepic3("tupiantupian" + qrCodes.get(i));
								break;
							case 4:
								headData.setInvoicecode4("电子发票码4");
								headData.setInvoicepic4("tupiantupian" + qrCodes.get(i));
								break;
							case 5:
								headData.setInvoicecode5("电子发票码5");
								headData.setInvoicepic5("tupiantupian" + qrCodes.get(i));
								break;
							case 6:
								headData.setInvoicecode6("电子发票码6");
								headData.setInvoicepic6("tupiantupian" + qrCodes.get(i));
								break;
							case 7:
								headData.setInvoicecode7("电子发票码7");
								headData.setInvoicepic7("tupiantupian" + qrCodes.get(i));
								break;
							case 8:
								headData.setInvoicecode8("电子发票码8");
								headData.setInvoicepic8("tupiantupian" + qrCodes.get(i));
								break;
							case 9:
								headData.setInvoicecode9("电子发票码9");
								headData.setInvoicepic9("tupiantupian" + qrCodes.get(i));
								break;
							case 10:
								headData.setInvoicecode10("电子发票码10");
								headData.setInvoicepic10("tupiantupian" + qrCodes.get(i));
								break;
							default:
								break;
							}
						}
					}
				}
				if (reprint == 1 || reprint == 2) {
					headData.setPostagename("会员卡充值单(补)");
				} else {
					headData.setPostagename("会员卡充值单");
				}
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setBillno("");
				headData.setMoneyepno("");
				headData.setMoneyepname("");
				headData.setUseepno(userinfo.getEpno());
				headData.setUseepname(userinfo.getEpname());
				// Only paper type 58 takes the 58 strings. Every other width uses the default
				// strings.
				if (printerdevice.getPapertype() == 58) {

					headData.setMemberinfo(memberInfoStr58);
					headData.setOtherconsume(otherConsumeStr58);
					headData.setPreferential(preferentialStr58);

				} else {

					headData.setMemberinfo(memberInfoStr);
					headData.setOtherconsume(otherConsumeStr);
					headData.setPreferential(preferentialStr);

				}
				headData.setPayinfo("");
				// A null organization field is sent as an empty string.
				headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
				headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
				headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
				headData.setCloseshiftinfo("");
				headData.setPicdata(1);
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata("");
				printerinfoDao.insert(printerinfo);
			}

		}
		// The method always returns null, so callers get nothing from the result.
		return null;
	}

}
