package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import com.norsavan.service.PrintCommonService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Resource(name = "billPriceServiceImpl")
	private BillPriceService billPriceService;

	@Autowired
	private CacheService cacheService;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private PrintCommonService printCommonService;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private BilllistService billlistService;
	
	
	/**
	 * 获取打印小票头数据公共方法
	 * type=1,预打单据，其他为结账单据(正单)
	 * @param paymentListReqs 支付方式
	 * @param appletOrder 是否小程序点餐
	 * @param printRemarkType 是否打印备注
	 * @param type 1:预结账
	 * @return 小票头json数据
	 */
	 private String getHeadData(List<PaymentListReq> paymentListReqs,int printBlName,int appletOrder, int printRemarkType, boolean handleDb,
	 		   int printmeituanallinpaycode,Table table,Printerdevicetypebill printerdevicetypebill,Printerdevice printerdeivce,
	 		   Billlist billlist,List<Billdetailedlist> billdetailedlists,Map<String,Object> priceMap,
	 		   Userinfo userinfo,int type,int billType,int isnocashboxflag,List<String> qrCodes,
	 		   int paperType,Printerdevice printerdevice,int iszaimai,Language language,List<Map<String, Object>> benefitList) {
	 	    // A null language falls back to id 1 (zh/CN). Id 1 takes the untranslated key path
	 	    // further down.
	 	    if (language == null) {
	 	    	language = new Language();
	 	    	language.setLanguageid(1);
				language.setLanguage("zh");
				language.setCountry("CN");
			}
			// Three sources decide the layout. pdtype comes from printerdeivce, the dash line
			// width comes from printerdevice.getPapertype(), and the 58/80 field blocks come from
			// the paperType argument.
			int pdtype=printerdeivce.getPdtype();
			Organizations organizations=organizationsDao.getStoreOrg();
			Userinfo useep=userinfoDao.get(billlist.getUseepid());
			Userinfo payUser = userinfoDao.get(billlist.getPayuserid());
			HeadData headData = new HeadData();
			// Translation fills headData labels before anything else is set. Later setters
			// overwrite those labels, and the tax number below is appended to the label already
			// present, so this call must stay first.
			if(language.getLanguageid()!=1){
	 			printCommonService.translateheadata(headData,language);
			}
			Businessloc businessloc = businesslocDao.get(table.getBlid());
			headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
			// The business location name and applet labels are only set for applet orders, source
			// 0, or bills without a dining time.
			if(appletOrder==1||billlist.getSource()==0 || StringUtils.isEmpty(billlist.getDinningTime())){
				if(printBlName==1){
					headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(),"businessloc",businessloc.getBlid(),businessloc.getBlname()));
				}
				if(appletOrder==1){
					headData.setPrinttype("结账单");
					headData.setAppletOrder(1);
				}
			}

			//税务登记号
			if(organizations.getOrgtaxnumber()!=null && !"".equals(organizations.getOrgtaxnumber())){
				// The tax number is appended after the existing label with a space. Without a tax
				// number the field becomes a single space.
				headData.setShoptaxno(headData.getShoptaxno()+" "+organizations.getOrgtaxnumber());
			}else{
				headData.setShoptaxno(" ");
			}
			//底部信息
			headData.setBillendinfo(StringUtils.isEmpty(organizations.getBillbottominfo())?"":organizations.getBillbottominfo());

			// When billType is 0 the print time is the current time. Otherwise it is pretime for
			// type 1 and paytime for other types, and that value must be non-null.
			if(billType==0){
				headData.setTime(DateFormatThreadLocal.ymdhms.get().format(new Date()));
			}else{
					if(type == 1){
						headData.setTime(DateFormatThreadLocal.ymdhms.get().format(billlist.getPretime()));
					} else {
						headData.setTime(DateFormatThreadLocal.ymdhms.get().format(billlist.getPaytime()));
					}
			}
			// A member count of 0 prints blank.
			headData.setMember(billlist.getMember()==0?"":String.valueOf(billlist.getMember()));

			headData.setTaskname(printCommonService.translateString(printerdevicetypebill.getPitaliasname(),language));//任务单别翻译
			// Bills whose number starts with "3" get the "out" message appended to the bill type
			// name. billno must be non-empty.
			if("3".equals(billlist.getBillno().substring(0,1))){
				headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language)+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"out"));//单别翻译+"-外"
			}else{
				headData.setPostagename(printCommonService.translateString(printerdevicetypebill.getPibaliasname(),language));
			}

			//订单号，餐号
			if(billlist.getNotype()==null||billlist.getNotype()==0){
				headData.setTableno(table.getTableno());
				headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",table.getTableid(),table.getTablename()));
			}else{
				headData.setTableno(billlist.getFastfoodno());
				headData.setTablename("");
            	// The table name is only looked up for this exact notype 2, blno "0000" and
            	// useepid -999 combination. The same check is repeated for the footer block below.
            	if(billlist.getNotype()==2 && "0000".equals(businessloc.getBlno()) && "-999".equals(String.valueOf(billlist.getUseepid()))){
            		Table tab=tableDao.getByTableno(billlist.getFastfoodno());
            		if(tab!=null){
            			headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",tab.getTableid(),tab.getTablename()));
            		}
            	}
            	if(billlist.getNotype()==1){
            		headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
            	}
            	if(billlist.getNotype()==2){
            		headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Stationcardnumber:"));
            	}
            }

			// Table number "00" overrides the number chosen above and prints the last three
			// characters of billno. For example, a billno ending "0457" prints "457". billno needs
			// at least three characters.
			if("00".equals(table.getTableno())){
				headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
				headData.setTablename("");
				headData.setTableno(billlist.getBillno().substring(billlist.getBillno().length()-3));
			}

			//实收金额
			headData.setBusinessfactualincome(String.valueOf(billlist.getConsume()+billlist.getNoconsume()+billlist.getTeaamount()+billlist.getServiceamount()+billlist.getGratuity()+billlist.getTimeoutprice()));
			headData.setTargettablename("");//餐别

			headData.setRealprice(String.format("%.2f",billlist.getRealprice()));
			headData.setRealpriceName(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Paidinamount"));
			double paidamount=0;
			double owedamount=0;
			if(type==1){//预打单
				headData.setCountnum(billlist.getPrintedlines());
				headData.setTargettableno(String.valueOf(billlist.getPrintedlines()));//加菜标记
				//美团 扫码
				if(StringUtils.isNotEmpty(billlist.getMeituanAllinPayCode())){
					String qrcode = InvoiceServiceImpl.getQrTobase64Code(billlist.getMeituanAllinPayCode());
					// A value of 1 clears the payment code even when the bill has one.
					if(printmeituanallinpaycode==1) {	//清除
						headData.setMeituanAllinPayCode("");
						headData.setMeituanAllinPayName("");
					}else{
				   	    headData.setMeituanAllinPayCode("tupiantupian"+qrcode);
						headData.setMeituanAllinPayName("美团点评扫码支付");
					}
				}else{//清除
					headData.setMeituanAllinPayCode("");
					headData.setMeituanAllinPayName("");
				}
				//预打单的 可自助结账二维码
				if(table.getTablecode()!=null && !"".equals(table.getTablecode())){
					headData.setTablecode("tupiantupian"+table.getTablecode());
					headData.setDiningtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Self-checkoutQRcode"));
					headData.setSaulpaytext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Self-checkout,pleasescanthecode,youcanuseAlipayorWeChatscancodetopay,exclusiveonlinespecialoffers,supporttheuseofmemberconsumption+WeChatpayment/Alipaypaymentcheckout"));
				}
				//判断是否打印会员价差提示
				if(billlist.getMemberpriceflag()!=1&& billlist.getDstype()!=3){
					//会员价差
					List<Billdetailedlist> billdetailedlist_members = new ArrayList<Billdetailedlist>();
					billdetailedlists.forEach(o -> {
						Billdetailedlist billdetailedlist = new Billdetailedlist();
						BeanUtils.copyProperties(o, billdetailedlist);
						billdetailedlist_members.add(billdetailedlist);
					});
					double x=0;
					// If handleDb is false, the price difference stored on the bill is used. If it
					// is true, it is recomputed from the bill's rows in the database, and the
					// returned map must contain "pricediff".
					if(!handleDb){//不处理数据库时取账单价差,否则重新计算
						x = billlist.getPricediff();
					}else{
						Map<String,Double> map=billPriceService.getMemberPrice(null, null, billdetailedlistDao.getByBillid(billlist.getBillid()),0);
						x=map.get("pricediff");
					}
					// A difference of zero prints no hint. Otherwise the value is shown with two
					// decimals, so 12.5 prints as "12.50".
					if(x!=0){
						headData.setZdremark(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Tips:Youcanenjoythemembershippricewhenyouapplyformembercard.") + String.format("%.2f", x)+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"yuan") + "!");
					}
				}
				// The remaining payable amount is only worked out for pre-check receipts.
				getOwedamountByDiscount(billlist,paymentListReqs,headData); //计算剩余应付金额
			}else{//结账单
				// A non-zero source with a dining time prints the pickup time instead of the line
				// counters.
				if(billlist.getSource()!=0 && !StringUtils.isEmpty(billlist.getDinningTime())) {
					headData.setArrivestr(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"timetoshop"));//自提时间:
					headData.setArrivetime(billlist.getDinningTime());//自提时间
				}else {
					headData.setCountnum(billlist.getPaylines());//加菜标记
					headData.setPrintlines(billlist.getPrintedlines());
					headData.setTargettableno(String.valueOf(billlist.getPaylines()));//追单号
				}
				headData.setZdremark(billlist.getBillremark()==null||"".equals(billlist.getBillremark())?"":languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Notes:")+billlist.getBillremark());
				// The cash box flag is only set when billType is not 1.
				if(billType!=1){
					headData.setIsnocashboxflag(isnocashboxflag);
				}
				//发票二维码
				if(!Utils.isListNull(qrCodes)){
					headData = printCommonService.setInvoicecode(language,headData,qrCodes,billlist.getGrantinvoice());
				}
				//消费评价二维码
				if(!StringUtils.isEmpty(billlist.getEvaluateurl())){
					headData.setEvaluatetextmini(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),
							"Wesincerelyinviteyoutoevaluatethisconsumption.AfterscanningtheQRcodebelow,youwillreceiveagenerousreward.Youcanviewtherewarddetailsbyscanningthecode."));//诚挚的邀请您为本次消费做出评价，扫描下方二维码后,将获得丰厚奖励。扫描二维码查看奖励详情。
					headData.setEvaluatetext(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"ConsumptionevaluationQRcode"));//消费评价二维码
					headData.setEvaluatepic("tupiantupian"+InvoiceServiceImpl.getQrTobase64Code(billlist.getEvaluateurl()));
				}

				String wholenote = "";
				// 设置全单备注
				Map<String,List<Billdetailedlist>> wholenoteMap = billdetailedlists.stream().filter(b-> !StringUtils.isEmpty(b.getWholenote())).collect(Collectors.groupingBy(Billdetailedlist::getWholenote));
				for (String str : wholenoteMap.keySet()) {
					wholenote = ComputeUtil.wholeNote(wholenote, str);
				}
				//打印---
				StringBuffer printline = new StringBuffer();
				// 58 paper gets 32 dashes and 80 paper gets 40. Any other width leaves the line
				// empty.
				if(printerdevice.getPapertype()==58){//58纸宽 -32个
					while(printline.length()<32){
						printline.append("-");
					}
				}else if(printerdevice.getPapertype()==80){
					while(printline.length()<40){
						printline.append("-");
					}
				}
				// The whole-order note and its dash line print only when printRemarkType is 1 and
				// the note is non-empty.
				if(printRemarkType == 1&&!StringUtils.isEmpty(wholenote)){
					headData.setWholenoteline(printline.toString());
					headData.setWholenote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"wholenote")+wholenote);
				}
			}

			// For billType 1 this replaces the targettableno set earlier. Zero printed lines shows
			// blank, and 2 shows "2" followed by the supplement label.
			if(billType==1 && (billlist.getSource()==0 || StringUtils.isEmpty(billlist.getDinningTime()))){
				headData.setTargettableno(billlist.getPrintedlines()==0?"":(billlist.getPrintedlines()+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(supplement)")));//加菜标记
			}
			// Paylines above 1 marks a reverse checkout.
			if(billlist.getPaylines()>1){
				headData.setMoneyepno(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(reverse)"));//反结账标记
			}else{
				headData.setMoneyepno("");//反结账标记
			}
			//快餐单据只显示时间、餐号、备注、账单号
			if(billlist.getNotype() == null || billlist.getNotype() == 0){
				headData.setMoneyepname(DateFormatThreadLocal.ymdhms.get().format(billlist.getDatetime()));//结账时间
				headData.setUseepno(useep.getAccount());//使用人工号
				headData.setUseepname(useep.getEpname());//使用人姓名
			}else{
				headData.setStrOpentabletime("");
				headData.setStrAttandent("");//服务员：
				headData.setStrNumberOfGuests("");//人数：
				headData.setMember("");
				headData.setTableno(billlist.getFastfoodno());
				headData.setTablename("");
				if("0000".equals(businessloc.getBlno()) && "-999".equals(String.valueOf(billlist.getUseepid()))){
					Table tab=tableDao.getByTableno(billlist.getFastfoodno());
            		if(tab!=null){
            			headData.setTablename(languageDicService.baseDataTranslate(language.getLanguageid(),"table",tab.getTableid(),tab.getTablename()));
            		}
            	}

            	if(billlist.getNotype()==1){
            		headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Mealnumber:"));
            	}
            	if(billlist.getNotype()==2){
            		headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Stationcardnumber:"));
            	}
			}
			// With no pay user on the bill, the passed userinfo account and name are printed.
			headData.setEpno(payUser == null ? userinfo.getAccount() :payUser.getAccount());
			headData.setEpname(payUser == null ? userinfo.getEpname() : payUser.getEpname());//结账工号
			// When handleDb is true, the bill number is passed through getOmpBillNum together with
			// omporderuuid.
			if(!handleDb){
				headData.setBillno(billlist.getBillno());//当前账单号
			}else{
			    headData.setBillno(billlistService.getOmpBillNum(billlist.getBillno(),billlist.getOmporderuuid()));
			}

			// 快餐单据打印账单号条码
			if(printBlName==1 && billlist.getNotype() != null && billlist.getNotype() != 0) {
				headData.setBarcode_billno(headData.getBillno());
			}
			//赠品打印及赠品小票
			Map<String,String> buyagainPriceMap = getBuyagainPreferential(table,billlist,billdetailedlists,iszaimai,benefitList);

			if(language.getLanguageid()==1) {//非国际化时拿原中文老值并做处理
				if(paperType==58) {
					if(pdtype==2){
						headData.setMemberinfo((String)priceMap.get("memberInfo582")==null?"":(String)priceMap.get("memberInfo582"));//会员信息  为null会有个标红感叹号图标,设置""消除
						headData.setPreferential((String)priceMap.get("preferential582"));//优惠 第二行
						if(iszaimai!=0) {
							String buyagainStr582 = buyagainPriceMap.get("buyagainStr582");
							if(!Utils.isNullOrEmpty(buyagainStr582)) {
								if(StringUtils.isEmpty(headData.getPreferential())) {
									headData.setPreferential(buyagainStr582);
								}else {
									// Buy-again text goes after any existing preferential text,
									// separated by "\r\n".
									headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr582));
								}
							}
						}
						headData.setOtherconsume((String)priceMap.get("otherconsume582"));//销费明细 第三行
						headData.setPayinfo((String)priceMap.get("payinfo582"));//支付信息 第四行
					}else{
						headData.setMemberinfo((String)priceMap.get("memberInfo58")==null?"":(String)priceMap.get("memberInfo58"));//会员信息  为null会有个标红感叹号图标,设置""消除
						headData.setPreferential((String)priceMap.get("preferential58"));//优惠 第二行
						if(iszaimai!=0) {
							String buyagainStr58 = buyagainPriceMap.get("buyagainStr58");
							if(!Utils.isNullOrEmpty(buyagainStr58)) {
								if(StringUtils.isEmpty(headData.getPreferential())) {
									headData.setPreferential(buyagainStr58);
								}else {
									headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr58));
								}
							}
						}
						headData.setOtherconsume((String)priceMap.get("otherconsume58"));//销费明细 第三行
						headData.setPayinfo((String)priceMap.get("payinfo58"));//支付信息 第四行
					}

					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount58")==null ? "0": priceMap.get("indiscountAmount58").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));

				} else if(paperType==80) {
					headData.setMemberinfo((String)priceMap.get("memberInfo")==null?"":(String)priceMap.get("memberInfo"));//会员信息
					headData.setOtherconsume((String)priceMap.get("otherconsume"));//其它消费
					headData.setPreferential((String)priceMap.get("preferential"));//其它优惠
					headData.setPayinfo((String)priceMap.get("payinfo"));//支付信息
					if(iszaimai!=0) {
						String buyagainStr = buyagainPriceMap.get("buyagainStr");
						if(!Utils.isNullOrEmpty(buyagainStr)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr));
							}
						}
					}
					// When isprint is not 1, the resulting order is xiaofeiHeji first, then the
					// preferential and buy-again text, then preferential_single, then
					// preferential_notmember.
					if(cacheService.getParameterSetting().getIsprint()!=1){//打印模式不是单品模式时
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("preferential_single"));//单品模式
						}else if(!StringUtils.isEmpty((String)priceMap.get("preferential_single"))){
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_single")));//单品模式
						}

						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("xiaofeiHeji"));//消费模式
						}else {
							// xiaofeiHeji is used as the left side of concat, so priceMap must
							// hold it whenever preferential is already non-empty.
							headData.setPreferential(((String)priceMap.get("xiaofeiHeji")).concat("\r\n").concat(headData.getPreferential()));//消费模式
						}

						if(!StringUtils.isEmpty((String)priceMap.get("preferential_notmember"))){//非会员优惠
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_notmember")));
						}
					}else{//打印模式是 单品模式时赋于
						headData.setOtherconsume((String)priceMap.get("otherconsume_single"));//单品模式消费明细
						if(!StringUtils.isEmpty((String)priceMap.get("preferential_member"))) {								//第一顺序
							headData.setPreferential((String)priceMap.get("preferential_member"));
							if(!StringUtils.isEmpty((String)priceMap.get("preferential"))){
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential")));//原优惠
							}
						}
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("jineHeji"));//金额模式
						}else {
							// As in the consumption branch, jineHeji must be present in priceMap
							// whenever preferential is non-empty.
							headData.setPreferential(((String)priceMap.get("jineHeji")).concat("\r\n").concat(headData.getPreferential()));//金额模式
						}


					}
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount") == null ? "0" : priceMap.get("indiscountAmount").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));
				}

				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());//餐厅名称
				PrintCommonServiceImpl.headDataSetHoteltel(organizations,headData);//餐厅电话
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());//餐厅地址
				headData.setTargettablename((String)priceMap.get("candiscount"));
				headData.setPicdata(1);

			}else{//国际化时取对应语言的值
				if(paperType==58) {
					// With a language id of 2, "memberInfo58" + 2 gives "memberInfo582", the same
					// key the pdtype 2 path reads for language 1. Likewise "payinfo58" + 2 gives
					// "payinfo582", so the two key families overlap for that id.
					headData.setMemberinfo((String)priceMap.get("memberInfo58"+language.getLanguageid())==null?"":(String)priceMap.get("memberInfo58"+language.getLanguageid()));//会员信息  为null会有个标红感叹号图标,设置""消除
					headData.setOtherconsume((String)priceMap.get("otherconsume58"+language.getLanguageid()));//其它消费 第二行
					headData.setPreferential((String)priceMap.get("preferential58"+language.getLanguageid()));//优惠 第三行
					if(iszaimai!=0) {
						// The buy-again and indiscountAmount keys have no language suffix, so the
						// translated path reads the same entries as language 1.
						String buyagainStr58 = buyagainPriceMap.get("buyagainStr58");
						if(!Utils.isNullOrEmpty(buyagainStr58)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr58);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr58));
							}
						}
					}
					headData.setPayinfo((String)priceMap.get("payinfo58"+language.getLanguageid()));//支付信息 第四行
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount58")==null ? "0": priceMap.get("indiscountAmount58").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));

				} else if(paperType==80) {
					headData.setMemberinfo((String)priceMap.get("memberInfo"+language.getLanguageid())==null?"":(String)priceMap.get("memberInfo"+language.getLanguageid()));//会员信息
					headData.setOtherconsume((String)priceMap.get("otherconsume"+language.getLanguageid()));//其它消费
					headData.setPreferential((String)priceMap.get("preferential"+language.getLanguageid()));//其它优惠
					headData.setPayinfo((String)priceMap.get("payinfo"+language.getLanguageid()));//支付信息
					if(iszaimai!=0) {
						String buyagainStr = buyagainPriceMap.get("buyagainStr");
						if(!Utils.isNullOrEmpty(buyagainStr)) {
							if(StringUtils.isEmpty(headData.getPreferential())) {
								headData.setPreferential(buyagainStr);
							}else {
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat(buyagainStr));
							}
						}
					}
					if(cacheService.getParameterSetting().getIsprint()!=1){//打印模式不是单品模式时
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("preferential_single"+language.getLanguageid()));//单品模式
						}else if(!StringUtils.isEmpty((String)priceMap.get("preferential_single"+language.getLanguageid()))){
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_single"+language.getLanguageid())));//单品模式
						}

						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("xiaofeiHeji"+language.getLanguageid()));//消费模式
						}else {
							headData.setPreferential(((String)priceMap.get("xiaofeiHeji"+language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));//消费模式
						}

						if(!StringUtils.isEmpty((String)priceMap.get("preferential_notmember"+language.getLanguageid()))){//非会员优惠
							headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential_notmember"+language.getLanguageid())));
						}
					}else{//打印模式是 单品模式时赋于
						headData.setOtherconsume((String)priceMap.get("otherconsume_single"+language.getLanguageid()));//单品模式消费明细
						if(!StringUtils.isEmpty((String)priceMap.get("preferential_member"+language.getLanguageid()))) {								//第一顺序
							headData.setPreferential((String)priceMap.get("preferential_member"+language.getLanguageid()));
							if(!StringUtils.isEmpty((String)priceMap.get("preferential"+language.getLanguageid()))){
								headData.setPreferential(headData.getPreferential().concat("\r\n").concat((String)priceMap.get("preferential"+language.getLanguageid())));//原优惠
							}
						}
						if(StringUtils.isEmpty(headData.getPreferential())) {
							headData.setPreferential((String)priceMap.get("jineHeji"+language.getLanguageid()));//金额模式
						}else {
							headData.setPreferential(((String)priceMap.get("jineHeji"+language.getLanguageid())).concat("\r\n").concat(headData.getPreferential()));//金额模式
						}
					}
					//应収合计
					double receivableprice = ComputeUtil.sub(billlist.getTotalconsume(),Double.parseDouble(priceMap.get("indiscountAmount") == null ? "0" : priceMap.get("indiscountAmount").toString()));
					receivableprice = receivableprice < 0 ? 0 : receivableprice;
					headData.setReceivableprice(String.format("%.2f",receivableprice));
				}
				headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());//餐厅名称
				PrintCommonServiceImpl.headDataSetHoteltel(organizations,headData);//餐厅电话
				headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());//餐厅地址
				headData.setTargettablename((String)priceMap.get("candiscount"+language.getLanguageid()));
				headData.setPicdata(1);
			}

			headData.setCategoryremark(""); //清空顶部大类备注

			//购物凭证二维码,有值时才放进
			if(priceMap.get("checkoutorprecode") != null && !"".equals(priceMap.get("checkoutorprecode"))){
				headData.setCheckoutorprecode("tupiantupian"+priceMap.get("checkoutorprecode").toString());
			}
			//去掉优惠末尾的"\r\n"
			if(headData.getPreferential() != null && headData.getPreferential().endsWith("\r\n")){
				headData.setPreferential(headData.getPreferential().substring(0,headData.getPreferential().length() - 2));
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				if(type==1){//预结单
					headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Payableamounts"));//应收金额：
				}
				// For 58 paper without buy-again: consume − item discount − special offer − member
				// price difference − free amount − gifts + service + tea + gratuity + timeout. For
				// example, 100 − 10 − 5 + 8 + 2 = 95.00. getBuyagainamount must be non-null.
				if(iszaimai== 0 && paperType==58){
					double priceTotal=billlist.getConsume();
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getDandiscountamount());//单品折扣
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getSpecialoffer());//特价
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getPricediff());//会员价差
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getFreeAmount());//免费金额
					priceTotal=ComputeUtil.sub(priceTotal, billlist.getBuyagainamount().doubleValue());//赠品
					priceTotal=ComputeUtil.add(priceTotal, billlist.getServiceamount());//服务费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getTeaamount());//茶位费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getGratuity());//小费
					priceTotal=ComputeUtil.add(priceTotal, billlist.getTimeoutprice());//超时费
					headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Totalamount") + " ");//总消费：
					headData.setBusinessfactualincome(String.format("%.2f",priceTotal));//当消费金额太 大时实点转果为字符串会出现以科学计数法表达，所以此处使用string.format转换
				}
				// Serialization failure returns "", so callers get an empty header rather than an
				// exception.
				return mapper.writeValueAsString(headData);
			} catch (JsonProcessingException e) {
				return "";
			}
		}


	 
}
