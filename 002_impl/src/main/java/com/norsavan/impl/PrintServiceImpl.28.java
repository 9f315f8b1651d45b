package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.PrintShiftScheduleinfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillshiftamountDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.ParseException;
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

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;

	@Autowired
	private PrinterdeviceDao printerdeviceDao;

	@Autowired
	private PrinterinfoDao printerinfoDao;

	@Autowired
	private PaymentDao paymentDao;

	@Autowired
	private BillshiftamountDao billshiftamountDao;
	
	@Autowired
	private LanguageDao languageDao;
	
	@Autowired
	private LanguageDicService languageDicService;

	@Override
	public PrintShiftScheduleBean setPrinterMangInfo(Billshift billshift, Userinfo userinfo, Organizations organizations,
			String computerip, List<PaymentReq> list, int isbuyin) throws Exception {
		logger.info("多语言打印=====================setPrinterMangInfo");
		Map<String, Object> map2 = new HashMap<>();
		map2.put("epid", userinfo.getEpid());
		map2.put("shift", billshift.getShift());
		map2.put("paydate", billshift.getPaydate());
		// A null result is treated as no booked amounts, so every difference lookup below simply
		// finds no match.
		List<Billshiftamount> billshiftamounts = billshiftamountDao.getBookAmount(map2);
		if (billshiftamounts == null) {
			billshiftamounts = new ArrayList<Billshiftamount>();
		}
		PrintShiftScheduleBean printShiftScheduleBean = new PrintShiftScheduleBean();
		// With no computer IP the summary is returned as a bean for the caller to show. Otherwise
		// print jobs are queued and the returned bean stays empty.
		if (StringUtils.isBlank(computerip)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			printShiftScheduleBean.setCashiername(userinfo.getEpname());
			printShiftScheduleBean.setShift(billshift.getShift());
			// Parsing and re-formatting keeps the stored times in one pattern. A time that doesn't
			// match throws ParseException out of this method.
			printShiftScheduleBean.setStarttime(sdf.format(sdf.parse(billshift.getIntime())));
			printShiftScheduleBean.setEndtime(sdf.format(sdf.parse(billshift.getOuttime())));
			List<PrintShiftScheduleinfoBean> paylist = new ArrayList<>();
			PrintShiftScheduleinfoBean printShiftScheduleinfoBean = null;
			for (PaymentReq payment : list) {
				printShiftScheduleinfoBean = new PrintShiftScheduleinfoBean();
				Payment payment2 = paymentDao.get(payment.getPmid());
				printShiftScheduleinfoBean.setItemname(payment2.getPmname());
				// "%.2f" prints two decimals, so 12.5 becomes "12.50".
				printShiftScheduleinfoBean.setAmount(String.format("%.2f", payment.getChackamount()));
				// A payment with no matching booked amount gets no difference set. With several
				// matches the last one wins.
				for (Billshiftamount billshiftamount : billshiftamounts) {
					if (payment.getPmid() == billshiftamount.getPmid()) {
						printShiftScheduleinfoBean.setDifferenceamount(
								String.format("%.2f", ComputeUtil.sub(payment.getChackamount(), billshiftamount.getAmount())));
					}
				}
				paylist.add(printShiftScheduleinfoBean);
			}
			printShiftScheduleBean.setGathering(paylist);
			return printShiftScheduleBean;
		} else {
			List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pitguid", "1");
			map.put("pibguid", "21");
			map.put("pibguid58", "61");
			printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
			SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			StringBuffer closeshiftinfo = new StringBuffer();
			StringBuffer payinfo = new StringBuffer();
			StringBuffer closeshiftinfo58 = new StringBuffer();
			StringBuffer payinfo58 = new StringBuffer();
			if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
				for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
					Printerdevice printerdevice = new Printerdevice();
					//针对某一类型的打印单，取得该IP对应的打印机
					printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
					// Only devices found for this IP with the flag set to 1 get a job. Bill types
					// without such a device are skipped.
					if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
						
						//设置打印消息的语言
						Language lang = new Language();
						lang =languageDao.getLanguageByid(printerdevice.getLangid());
						// An unknown language id falls back to zh/CN with id 1, so labels can
						// still be looked up.
						if(lang==null){
							
							lang = new Language();
							lang.setCountry("CN");
							lang.setLanguage("zh");
							lang.setLanguageid(1);
						}
						// getprintinfoforshift only appends, so without this reset each later
						// printer would also get the text built for the printers before it.
						closeshiftinfo.setLength(0);
						payinfo.setLength(0);
						closeshiftinfo58.setLength(0);
						payinfo58.setLength(0);
						getprintinfoforshift(closeshiftinfo, userinfo, billshift, closeshiftinfo58, payinfo58,
								payinfo,list,billshiftamounts,lang);
						Printerinfo printerinfo = new Printerinfo();
						printerinfo.setPdguid(printerdevice.getPdguid());
						// A null or empty bypdid is replaced by a fixed GUID string, so the stored
						// value is never blank.
						if (printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("")) {
							printerinfo.setBypdguid(printerdevice.getBypdid());
						} else {
							printerinfo.setBypdguid("00000000-0000-0000-0000-000000000000");
						}
						printerinfo.setPibguid(printerdevicetypebill.getPibguid());
						printerinfo.setPitguid(printerdevicetypebill.getPitguid());
						// Every job gets its own task group.
						printerinfo.setTaskgroup(UUID.randomUUID().toString());
						printerinfo.setSenderguid(printerdevice.getComputerip());
						printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
						// When isbuyin is 0 the bill type's configured copy count is printed.
						// Otherwise exactly one copy is printed.
						if (isbuyin == 0) {
							printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
						} else {
							printerinfo.setPrintercount(1);
						}
						printerinfo.setInfogroupname("");
						printerinfo.setStatus(0);
						printerinfo.setCreatedate(new Date());
						HeadData headData = new HeadData();
						headData.setMemberinfo("");
						headData.setGuid("");
						headData.setBlname("");
						headData.setTableno("");
						headData.setTablename("");
						headData.setTime(sp.format(new Date()));
						headData.setEpno(userinfo.getEpno());
						headData.setEpname(userinfo.getEpname());
						headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(),lang));
						headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(),lang));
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
						// Paper type 58 takes the 32-column text. Every other type takes the
						// 40-column text.
						if (printerdevice.getPapertype() == 58) {
							headData.setPayinfo(payinfo58.toString());
							headData.setCloseshiftinfo(closeshiftinfo58.toString());
						} else {
							headData.setPayinfo(payinfo.toString());
							headData.setCloseshiftinfo(closeshiftinfo.toString());
						}
						// Missing organization fields become empty strings, so the JSON holds ""
						// rather than null.
						headData.setHotelname((organizations.getOgnname() == null ? "" : organizations.getOgnname()));

						headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());

						headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
						headData.setPicdata(1);
						ObjectMapper mapper = new ObjectMapper();
						// Runs before serialization so its changes to headData end up in the JSON
						// stored on the print job.
						this.translateheadata(headData, lang);
						String jsonInString = mapper.writeValueAsString(headData);
						printerinfo.setHeaddata(jsonInString);
						printerinfo.setDishesdata("");
						printerinfoDao.insert(printerinfo);
					}
				}
			}
			return printShiftScheduleBean;
		}
	}

	/**
	 * Fills the four buffers by appending only, so callers must clear them first. The plain
	 * buffers use 40-column lines and the 58 buffers 32-column lines. Labels come from the
	 * language dictionary and payment names from baseDataTranslate.
	 */
	void getprintinfoforshift(StringBuffer closeshiftinfo, Userinfo userinfo, Billshift billshift,
			StringBuffer closeshiftinfo58, StringBuffer payinfo58, StringBuffer payinfo, List<PaymentReq> list,
			List<Billshiftamount> billshiftamounts, Language language) {
		int size = 40;
		int size58 = 32;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String differenceamount;
		boolean isprintshort = false;
		isprintshort = isprintshort(list, billshiftamounts);
		String space = "";
		closeshiftinfo.append( languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Cashier:"));
		closeshiftinfo.append(userinfo.getEpno());
		closeshiftinfo.append(userinfo.getEpname());
		// One 40-column line holds both cashier and shift. The blank returned for the combined
		// text goes between them.
		space = ComputeUtil.getBlank(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(),"Cashier:") + userinfo.getEpno()
						+ userinfo.getEpname()+
						languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"Shift:")
						+ billshift.getShift(),
				size);
		closeshiftinfo.append(space);
		closeshiftinfo.append( languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Shift:"));
		closeshiftinfo.append(billshift.getShift());
		closeshiftinfo.append("\r\n");
		
		closeshiftinfo.append( languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Shiftopeninghours:"));
		// If a time fails to parse, the rest of this block is skipped: the 40-column text keeps
		// the opening-hours label without a value, and the 58 text gets no header lines. The
		// payment table is still built.
		try {
			closeshiftinfo.append(sf.format(sf.parse(billshift.getIntime())));

			closeshiftinfo.append("\r\n");
			closeshiftinfo.append( languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Shiftclosinghours:"));
			closeshiftinfo.append(sf.format(sf.parse(billshift.getOuttime())));
			closeshiftinfo.append("\r\n");

			// The 58 layout puts each label and value on its own line, with the blank for the pair
			// between them.
			space = ComputeUtil.getBlank(
					languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(),"Cashier:") + userinfo.getEpno() + " " + userinfo.getEpname(), size58);
			closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Cashier:"));
			closeshiftinfo58.append(space);	closeshiftinfo58.append(userinfo.getEpno() + " ");closeshiftinfo58.append(userinfo.getEpname());closeshiftinfo58.append("\r\n");

			space = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Shift:") + billshift.getShift(), size58);
			closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Shift:"));
			closeshiftinfo58.append(space);
			closeshiftinfo58.append(billshift.getShift());
			closeshiftinfo58.append("\r\n");

			space = ComputeUtil.getBlank(
					languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(),"Shiftopeninghours:") + sf.format(sf.parse(billshift.getIntime())),
					size58);
			closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Shiftopeninghours:"));	closeshiftinfo58.append(space);	closeshiftinfo58.append(sf.format(sf.parse(billshift.getIntime())));closeshiftinfo58.append("\r\n");

			// The 58 layout labels the closing time "Handovertime:", where the 40-column text uses
			// "Shiftclosinghours:".
			space = ComputeUtil.getBlank(
					languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(),"Handovertime:") + sf.format(sf.parse(billshift.getOuttime())), size58);
			closeshiftinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Handovertime:"));closeshiftinfo58.append(space);closeshiftinfo58.append(sf.format(sf.parse(billshift.getOuttime())));closeshiftinfo58.append("\r\n");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		space = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"PaymentMethodPaymentAmount"), size);
		payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Paymentmethod"));	payinfo.append(space);	payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(),"Paymentamount"));payinfo.append("\r\n");

		space = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"PaymentMethodPaymentAmount"), size58);
		payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
				language.getCountry(),"Paymentmethod"));payinfo58.append(space);	payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
						language.getCountry(),"Paymentamount"));payinfo58.append("\r\n");
		for (PaymentReq payment : list) {
			Payment payment2 = paymentDao.get(payment.getPmid());
			space = ComputeUtil.getBlank(
					this.languageDicService.baseDataTranslate(language.getLanguageid(),"payment",payment2.getPmid(),payment2.getPmname()) + 
					String.format("%.2f", payment.getChackamount()),
					size);
			payinfo.append(this.languageDicService.baseDataTranslate(language.getLanguageid(),"payment",payment2.getPmid(),payment2.getPmname()));payinfo.append(space);

			payinfo.append(String.format("%.2f", payment.getChackamount()));
			// Only the last row goes without a line break, unless a shortfall section follows. The
			// last row is recognised by pmid, so an entry sharing the last entry's pmid also gets
			// no break.
			if (payment.getPmid() == list.get(list.size() - 1).getPmid()) {
				if (isprintshort) {
					payinfo.append("\r\n");
				}
			} else {
				payinfo.append("\r\n");
			}
			space = ComputeUtil.getBlank(
					this.languageDicService.baseDataTranslate(language.getLanguageid(),"payment",payment2.getPmid(),payment2.getPmname()) + 
					String.format("%.2f", payment.getChackamount()),
					size58);
			payinfo58.append(this.languageDicService.baseDataTranslate(language.getLanguageid(),"payment",payment2.getPmid(),payment2.getPmname()));payinfo58.append(space);
			payinfo58.append(String.format("%.2f", payment.getChackamount()));
			if (payment.getPmid() == list.get(list.size() - 1).getPmid()) {
				if (isprintshort) {
					payinfo58.append("\r\n");
				}
			} else {
				payinfo58.append("\r\n");
			}
		}
		if (isprintshort) {
			// A divider of 40 dashes separates the payment table from the shortfall section. The
			// 58 text gets 32.
			for (int i = 0; i < size; i++) {
				payinfo.append("-");
			}
			payinfo.append("\r\n");
			space = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"LongandShortPaymentsbyWayofPayment"), size);
			
			payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Paymentmethod"));	payinfo.append(space);	payinfo.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(),"Longandshortterm"));
			for (int i = 0; i < size58; i++) {
				payinfo58.append("-");
			}
			payinfo58.append("\r\n");
			space = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"LongandShortPaymentsbyWayofPayment"), size58);
			payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
					language.getCountry(),"Paymentmethod"));payinfo58.append(space);	payinfo58.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
							language.getCountry(),"Longandshortterm"));
			for (PaymentReq payment : list) {
				Payment payment3 = paymentDao.get(payment.getPmid());
				differenceamount = "0.00";
				// When several booked amounts share the pmid, the last match wins.
				for (Billshiftamount billshiftamount : billshiftamounts) {
					if (payment.getPmid() == billshiftamount.getPmid()) {
						differenceamount =
								String.format("%.2f", ComputeUtil.sub(payment.getChackamount(), billshiftamount.getAmount()));
					}
				}
				// only shortfalls are listed
				if (!(Double.valueOf(differenceamount) > 0 || Double.valueOf(differenceamount) == 0)) {
					payinfo.append("\r\n");
					space = ComputeUtil.getBlank(this.languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
							payment3.getPmid(), payment3.getPmname()) + differenceamount, size);
					payinfo.append(languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
							payment3.getPmid(), payment3.getPmname()));payinfo.append(space);payinfo.append(differenceamount);

					payinfo58.append("\r\n");
					space = ComputeUtil.getBlank(this.languageDicService.baseDataTranslate(language.getLanguageid(),
							"payment",
							payment3.getPmid(), payment3.getPmname()) + differenceamount, size58);
					payinfo58.append(languageDicService.baseDataTranslate(language.getLanguageid(), "payment",
							payment3.getPmid(), payment3.getPmname()));payinfo58.append(space);payinfo58.append(differenceamount);
				}
			}
		}
	}

	/**
	 * True as soon as one payment's difference, formatted to two decimals, is below zero. A
	 * payment with no matching booked amount counts as "0.00", and an empty list gives false.
	 */
	boolean isprintshort(List<PaymentReq> list, List<Billshiftamount> billshiftamounts) {
		boolean isprintshort = false;
		String differenceamount;
		for (PaymentReq payment : list) {
			paymentDao.get(payment.getPmid());
			differenceamount = "0.00";
			for (Billshiftamount billshiftamount : billshiftamounts) {
				if (payment.getPmid() == billshiftamount.getPmid()) {
					differenceamount =
							String.format("%.2f", ComputeUtil.sub(payment.getChackamount(), billshiftamount.getAmount()));
				}
			}
			if (Double.valueOf(differenceamount) < 0) {
				isprintshort = true;
				break;
			}
		}
		return isprintshort;
	}

}
