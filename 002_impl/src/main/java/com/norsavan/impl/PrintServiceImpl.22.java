package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Configure;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds shift-closing reports and queues one print job per matching printer device.
 */
@Service
public class PrintServiceImpl implements PrintService
{
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
	
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	
	@Autowired
	private PrinterinfoDao printerinfoDao;
	
	@Autowired
	private BrandparametersetDao brandparametersetDao;
	
	@Autowired
	private CacheService cacheService;
	
	@Autowired 
	private BillshiftDao billshiftDao;
	
	@Autowired private MembergradeDao membergradeDao;
	
	@Autowired
	private BillpayDao billpayDao;
	
	@Autowired
	private LanguageDao languageDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	
	/**
	 * Queues shift report print jobs for computerip. Returns early, with nothing queued, when the
	 * IP is blank or no bill bindings exist.
	 */
	@Override
	public PrintShiftScheduleBean setPrinterInfo(Billshift shift, Userinfo userinfo, Organizations organizations,
			String computerip, double drawMoney, List<CityPaymentForShift> cityPayments, Integer datatype, int isbuyin)
			throws Exception
	{
		logger.info("多语言打印=====================明交打印");
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String, Object> map = new HashMap<>();
		map.put("pitguid", "1");
		map.put("pibguid", "5");
		map.put("pibguid58", "45");
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");


		Map<String, Object> jMap = new HashMap<>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payuser", userinfo.getEpid());
		jMap.put("payshift", shift.getShift());
		jMap.put("isprintsummary",0);
		// A null datatype is queried as 0.
		jMap.put("datatype",(datatype==null?0:datatype));
		ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
		List<ShiftPriceBean> spbList  =new ArrayList<>();
		
		spbList = billshiftDao.getShiftPriceFromV(jMap);
		Configure configure = cacheService.getConfigure();
		
		// 会员充值收款总金额和实际金额
		double turnover=0.00,received=0.00;
		List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
		if(mapList!=null&&mapList.size()>0){
			for (Map<String, Object> l : mapList) {
				// Received is added only when isnoshishouflag is "1" or the percent is not 100.
				// Turnover always takes the full amount. Example: chgamount 200 at 80 percent adds
				// 160 to received and 200 to turnover.
				if("1".equals(l.get("isnoshishouflag").toString())||Double.parseDouble(l.get("shishoupercent").toString())!=100){
					received += ComputeUtil.div(ComputeUtil.mul(Double.parseDouble(l.get("chgamount").toString()), Double.parseDouble(l.get("shishoupercent").toString())),100);
				}
				turnover += Double.parseDouble(l.get("chgamount").toString());
			}
		}
		// Without a shift row, shiftPriceBean stays a new bean and these recharge totals are not
		// added to anything.
		if(spbList!=null&&spbList.size()>0){
			shiftPriceBean=spbList.get(0);
			shiftPriceBean.setTurnover(shiftPriceBean.getTurnover()+turnover);
			shiftPriceBean.setReceived(shiftPriceBean.getReceived()+received);
		}
		Map<String,Object> resMap = billshiftDao.getSaleOrRealPrice(jMap);
		// Each key read from resMap must be present and non-null, or toString throws and no job is
		// queued.
		double tableRealPrice = Double.parseDouble(resMap.get("tableRealPrice").toString());
		double memberRealPrice = Double.parseDouble(resMap.get("memberRealPrice").toString());
		shiftPriceBean.setBillAverage(Double.parseDouble(resMap.get("tableSalePrice").toString()));
		shiftPriceBean.setBillReceivedAverage(Double.parseDouble(resMap.get("tableRealPrice").toString()));
		shiftPriceBean.setMemberAverage(Double.parseDouble(resMap.get("memberSalePrice").toString()));
		shiftPriceBean.setMemberReceivedAverage(Double.parseDouble(resMap.get("memberRealPrice").toString()));
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


		PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
		// The returned bean is never filled here; the output is the printerinfo rows inserted in
		// the loop.
		if (StringUtils.isBlank(computerip))
		{
			return pssb;
		}

		if (printerdevicetypebills == null || printerdevicetypebills.size() == 0)
			return pssb;

		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills)
		{
			Map<String, String> closeshiftinfoMap = new HashMap<String, String>();// 营业数据
			Map<String, String> otherconsumeMap = new HashMap<String, String>();// 营业收入
			Map<String, String> preferentialMap = new HashMap<String, String>();// 营业优免
			Map<String, String> payinfoMap = new HashMap<String, String>();// 营业收款
			Map<String, String> memberinfo = new HashMap<String, String>();// 充值收款
			Map<String, String> payinfoall = new HashMap<String, String>();// 支付方式汇总

			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

			// Only devices bound to this computer IP whose local/remote flag is 1 get a job.
			if ((printerdevice == null) || (printerdevice.getLocalorremoteflag() != 1))
				continue;
			Language language = new Language();
			language = languageDao.getLanguageByid(printerdevice.getLangid());
			
			// A missing language falls back to zh/CN with id 1.
			if(language == null){
				language = new Language();
				language.setCountry("CN");
				language.setLanguage("zh");
				language.setLanguageid(1);
			}
			
			String teaName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Seatfee");
			String serviceName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Servicefee");
			// A non-empty value3 or value4 on the first brand parameter row replaces the localized
			// seat fee or service fee name.
			List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
			if ((brandparametersets != null) && (brandparametersets.size() != 0)){
				if(brandparametersets.get(0).getValue3()!= null && !brandparametersets.get(0).getValue3().equals("")){
					teaName = brandparametersets.get(0).getValue3();	
				}					
			}
			if ((brandparametersets != null) && (brandparametersets.size() != 0)){
				if(brandparametersets.get(0).getValue4()!= null && !brandparametersets.get(0).getValue4().equals("")){
					serviceName = brandparametersets.get(0).getValue4();	
				}					
			}
			
			List<ShiftPriceBean> shiftPriceBeans = new ArrayList<>();
			logger.info("组装班结表头--->");
			closeshiftinfoMap = getCloseShiftInfo(language,shift,userinfo,cityPayments,
					shiftPriceBean,tableRealPrice,memberRealPrice,sf,null,0);
			logger.info("营业收入汇总--->");
			//营业收入汇总
			otherconsumeMap = getOtherConsumeInfo(language,shift,teaName,serviceName,null,0,datatype);
			//获取付款list
			logger.info("组装付款list--->");
			shiftPriceBeans  = billpayDao.getForShiftReport(jMap);	
			
			
			List<CityPaymentForShift> chargecommit = new ArrayList<>();
			List<CityPaymentForShift> canclecommit = new ArrayList<>();
			List<CityPaymentForShift> maincommit = new ArrayList<>();
			// maincommit takes property copies because the offset loop below changes amount and
			// paycount on the original objects held in chargecommit. The later merge into
			// shiftPriceBeans needs the unmodified values.
			for (CityPaymentForShift cityPayment : cityPayments) {
				CityPaymentForShift cityPaymentForShift = new CityPaymentForShift();
				try {
					// Registers the converter on the shared BeanUtils instance, so a null Date
					// property copies as null instead of failing the copy. A failed copy leaves
					// that payment out of maincommit only.
					BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);  
					org.apache.commons.beanutils.BeanUtils.copyProperties(cityPaymentForShift, cityPayment);
					maincommit.add(cityPaymentForShift);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A zero amount counts as a cancel, not a charge.
				if (cityPayment.getAmount() > 0) {
					chargecommit.add(cityPayment);
				} else {
					canclecommit.add(cityPayment);
				}
			}
			// 充值与撤销相抵后的有效充值
			List<CityPaymentForShift> validcommit = new ArrayList<>();
			// A charge is offset by the first cancel with the same serialno and pmid and an
			// exactly negated amount. Because the negation is exact, the sum is always 0, so a
			// matched charge is dropped (charge 100 plus cancel -100 leaves nothing). A cancel is
			// not consumed and can offset several charges. Unmatched cancels never reach
			// validcommit.
			if (chargecommit.size() > 0) {
				if (canclecommit.size() > 0) {	
					for (CityPaymentForShift charge : chargecommit) {
						boolean j = false;
						for (CityPaymentForShift cancle : canclecommit) {
							if (charge.getSerialno().equals(cancle.getSerialno()) && charge.getPmid().intValue() == cancle.getPmid().intValue() 
									&& charge.getAmount().doubleValue() == -cancle.getAmount().doubleValue()) {
								charge.setPaycount(charge.getPaycount().intValue() + cancle.getPaycount().intValue());
								charge.setAmount(charge.getAmount() + cancle.getAmount());
								if (charge.getAmount().doubleValue() != 0) {
									validcommit.add(charge);
								}
								j = true;
								break;
							} 
						}
						if (!j) {
							validcommit.add(charge);
						}
					}
				} else {
					// With no cancels, validcommit is the same list object as chargecommit.
					validcommit = chargecommit;
				}
			}

			logger.info("充值收款汇总--->");
			memberinfo = getMemberinfo(language, validcommit);
			//拼接会员充值，储值收款
			if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
				for (Map<String, Object> memberchg : mapList) {
					boolean flag=false;
					for (ShiftPriceBean spb : shiftPriceBeans) {
						if (spb.getPmid()==Integer.parseInt(memberchg.get("chgpmid").toString())) {
							spb.setAmount(ComputeUtil.add(spb.getAmount(),Double.parseDouble(memberchg.get("chgamount").toString())));
							spb.setPayCount(spb.getPayCount()+Integer.parseInt(memberchg.get("chgcount").toString()));
							// Storedpay is kept in hundredths as an int, and the cast truncates
							// toward zero: 25.5 becomes 2550.
							spb.setStoredpay((int)(spb.getStoredpay()+Double.parseDouble(memberchg.get("chgamount").toString())*100));
							flag=true;
						}
					}
					if (!flag) {
						ShiftPriceBean pay = new ShiftPriceBean();
						pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
						pay.setPmname(memberchg.get("chgpmname").toString());
						pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
						pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
						pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
						pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
						pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString())*100));
						pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
						shiftPriceBeans.add(pay);
					}
				}
			} else {
				for (Map<String, Object> memberchg : mapList) {
					ShiftPriceBean pay = new ShiftPriceBean();
					pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
					pay.setPmname(memberchg.get("chgpmname").toString());
					pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
					pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
					pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
					pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
					pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString())*100));
					pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
					shiftPriceBeans.add(pay);
				}
			}
			
			logger.info("营业优免汇总--->");
			// The discount and payment summaries are built before the recharge payments are merged
			// in below, so they exclude them. Only getPayinfoall sees the merged list.
			preferentialMap = getPreferentialInfo(language,shift,shiftPriceBeans,null,0,datatype);
			logger.info("营业收款汇总--->");
			payinfoMap = getPayInfo(language,shiftPriceBeans);//营业收款
			//拼接充值列表
			for (CityPaymentForShift cityPayment : maincommit) {	
				boolean flag=false;
				if (shiftPriceBeans != null && shiftPriceBeans.size() != 0) {
					for (ShiftPriceBean model : shiftPriceBeans) {
						// There is no break, so every row with a matching pmid receives the
						// amount.
						if (model.getPmid() == cityPayment.getPmid().intValue()) {
							model.setAmount(model.getAmount()+cityPayment.getAmount());
							// Positive amounts add paycount; zero or negative amounts add
							// canclecount.
							if (cityPayment.getAmount() > 0) {
								model.setPayCount(model.getPayCount()+cityPayment.getPaycount().intValue());
							} else {
								model.setPayCount(model.getPayCount()+cityPayment.getCanclecount().intValue());
							}
							model.setStoredpay((int)(model.getStoredpay() + cityPayment.getAmount() * 100));
							flag=true;
						}
					}
				}
				if (!flag) {
					ShiftPriceBean pay = new ShiftPriceBean();
					pay.setAmount(cityPayment.getAmount());
					pay.setPmname(cityPayment.getPmname());
					pay.setPmtype(cityPayment.getPmtype());
					if (cityPayment.getAmount() > 0) {
						pay.setPayCount(cityPayment.getPaycount());
					} else {
						pay.setPayCount(cityPayment.getCanclecount());
					}
					pay.setPaytype(cityPayment.getPaytype());
					pay.setPmid(cityPayment.getPmid());
					pay.setStoredpay((int)(cityPayment.getAmount() * 100));
					shiftPriceBeans.add(pay);
				}
			}
			logger.info("支付方式汇总--->");							
			// Both counts must be numeric strings in closeshiftinfoMap, or parseInt throws.
			payinfoall = getPayinfoall(language,drawMoney,shiftPriceBeans,
					Integer.parseInt(closeshiftinfoMap.get("beiyongjincount")),Integer.parseInt(closeshiftinfoMap.get("qudachaocount")));


			Printerinfo printerinfo = new Printerinfo();
			printerinfo.setPdguid(printerdevice.getPdguid());
			if ((printerdevice != null) && (printerdevice.getBypdid() != null)
					&& (!printerdevice.getBypdid().equals(""))) {
				printerinfo.setBypdguid(printerdevice.getBypdid());
			} else
				printerinfo.setBypdguid("00000000-0000-0000-0000-000000000000");
			printerinfo.setPibguid(printerdevicetypebill.getPibguid());
			printerinfo.setPitguid(printerdevicetypebill.getPitguid());
			// Each printer job gets its own task group.
			printerinfo.setTaskgroup(UUID.randomUUID().toString());
			printerinfo.setSenderguid(printerdevice.getComputerip());
			printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());

			// A non-zero isbuyin always prints one copy, ignoring the configured count.
			if(isbuyin == 0)
			{
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
			}
			else
			{
				printerinfo.setPrintercount(1);
			}
			
			


			printerinfo.setInfogroupname("");
			printerinfo.setStatus(0);
			printerinfo.setCreatedate(new java.util.Date());
			HeadData headData = new HeadData();
			headData.setGuid("");
			headData.setBlname("");
			headData.setTableno("");
			headData.setTablename("");
			headData.setTime(sp.format(new Date()));
			headData.setEpno(userinfo.getEpno());
			headData.setEpname(userinfo.getEpname());
			headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(), language));
			headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(), language));
			headData.setTargettableno("");
			headData.setTargettablename("");
			headData.setBillno("");
			headData.setReceivableprice("0");
			headData.setBusinessfactualincome("0");
			headData.setMoneyepno(userinfo.getEpno());
			headData.setMoneyepname(userinfo.getEpname());
			headData.setUseepno("");
			headData.setUseepname("");
			// Paper type 58 selects the narrow "58" variants; every other value uses the wide
			// layout.
			if (printerdevice.getPapertype() == 58) {
				headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
				headData.setPreferential(preferentialMap.get("preferential58").toString());
				headData.setPayinfo(payinfoMap.get("payinfo58").toString());
				headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
				//当为单语言时才传memberinfo
				if (configure.getMultilingual() == 0)
					headData.setMemberinfo(memberinfo.get("memberinfo58").toString());
				headData.setPayinfoall(payinfoall.get("payinfoall58").toString());
			} else {
				headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
				headData.setPreferential(preferentialMap.get("preferential").toString());
				headData.setPayinfo(payinfoMap.get("payinfo").toString());
				headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
				//当为单语言时才传memberinfo
				if (configure.getMultilingual() == 0)
					headData.setMemberinfo(memberinfo.get("memberinfo").toString());
				headData.setPayinfoall(payinfoall.get("payinfoall").toString());
			}
			headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
			headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
			headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
			headData.setPicdata(1);
			
			this.translateheadata(headData,language);
			
			// This is done after translateheadata, so the cleared value is the one serialized.
			if(configure.getMultilingual() == 1){
				headData.setStrRechargereceivedamountsummary("");
			}
			
			ObjectMapper mapper = new ObjectMapper();
			String headDataStr = mapper.writeValueAsString(headData);		
			printerinfo.setHeaddata(headDataStr);
			printerinfo.setDishesdata("");
			printerinfoDao.insert(printerinfo);				
		}
		return pssb;

	}

}
