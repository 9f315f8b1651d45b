package com.norsavan.impl;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.Tofbdt;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BacktakeoutfoodbilldetailedDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BillshiftamountDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.CashboxDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.IdDao;
import com.norsavan.dao.MemberShipLevelChgDao;
import com.norsavan.dao.PaymentRecordsDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.ScrapDishesDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.dao.TofbdtDao;
import com.norsavan.dao.UploadDataValidateDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.dao.YiDingDepositDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BillUpload;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billorder;
import com.norsavan.model.Billordertellog;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.Cashbox;
import com.norsavan.model.ChangePriceRecords;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Id;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.ParameterConfig;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.TableContain;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.ParameterConfigService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service gathers the non-order records not yet sent from the store database. It serializes
 * them into one JSON payload and sends it to the cloud, then marks the records as uploaded.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {
	
    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private BillshiftamountDao billshiftamountDao;
    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;
    @Autowired
    private BillgrantlogDao billgrantlogDao;
    @Autowired
    private BilleventtlogDao billeventtlogDao;
    @Autowired
    private GuqinglogDao guqinglogDao;
    @Autowired
    private CashboxDao cashboxDao;
    @Autowired
    private CityPaymentDao cityPaymentDao;
    @Autowired
    private MemberShipLevelChgDao memberShipLevelChgDao;
    @Autowired
    private IdDao idDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;
    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;
    @Autowired
    private BacktakeoutfoodbilldetailedDao backtakeoutfoodbilldetailedDao;
    @Autowired
    private DaycarryoverDao daycarryoverDao;
    @Autowired
    private ScrapDishesDao scrapDishesDao;
    @Autowired
    private RefundRecordsDao refundRecordsDao;
    @Autowired
    private ParameterConfigService parameterConfigService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private PaymentRecordsDao paymentRecordsDao;
    @Autowired
    private UploadDataValidateDao uploadDataValidateDao;
    @Autowired
    private YiDingDepositDao yiDingDepositDao;
    @Autowired
    private YiDingDao yiDingDao;
    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;
    @Autowired
    private TofbdtDao tofbdtDao;
	
	/**
	 * 非订单数据上传服务
	 * @param uuid                 日志uuid
	 * @param commitType           上传类型
	 * @param merchantsorgstatus   组织信息
	 * @param webAdd               请求的地址
	 * @param gatewayUrl           网关地址
	 * @param uploadBills          需上传的账单
	 */
	@NotTransactional
	@Override
	public Map<String, Object> dataToCloudF(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, String webAdd, String gatewayUrl,
			Collection<BillUpload> uploadBills) {
    	
    	// Every return starts from code "0". msg is a map whose only key is the message text, with
    	// a null value.
    	Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		// When ConfUtil.BILL_UPLOAD is the string "false", the method reports success without
		// reading or sending anything. Any other value, including null, continues.
		if("false".equals(ConfUtil.BILL_UPLOAD)){
			return resultMap;
		}
		
		//获取店铺
		Organizations organizations = cacheService.getOrganizations();
		// A missing store in the cache ends the run with code "1501".
		if(organizations == null){
			//组织不存在
			resultMap.put("code", "1501");
			resultMap.put("msg", new HashedMap(){{put("Thestoredoesnotexist!",null);}});
			return resultMap;
		}
		
		// A failed version check returns code "1" before any data is read. As the log text says,
		// the cloud version could not be obtained or is lower than the store's.
		if(!validateMerchantVer()){
			logger.info(uuid+"未能获取云端版本或云端版本低于门店，非订单数据暂不上传");
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("未能获取云端版本或云端版本低于门店，非订单数据暂不上传",null);}});
			return resultMap;
		}
		
		//定义上传地址
		String url=webAdd+"data/compareDbFromStore.do";
		
		// These lists are declared outside the try because the upload and status-update steps
		// after it reuse them.
		List<String> invoiceBillids =new ArrayList<>();
		List<MemberShipLevelChgBean> memberShipLevelChgBeans =new ArrayList<>();
		List<Guqinglog>  guqinglogs=new ArrayList<>();
        List<UserSetting>  userSettings=new ArrayList<>();
		List<Bill> bills = new ArrayList<Bill>();
		List<ShSpellfooddetailed> spellfooddetaileds = new ArrayList<>();
		List<Takeoutfoodbill> takeoutfoodbills =new ArrayList<Takeoutfoodbill>();
		List<Backtakeoutfoodbill> backtakeoutfoodbills =new ArrayList<Backtakeoutfoodbill>();
		List<Billshift> billshifts= new ArrayList<>();
		List<Dayoverdate> dayoverdates= new ArrayList<>();
		DataToCloudBean dataToCloudBean= new DataToCloudBean();

		List<DeleteDishes>deleteDishess=new ArrayList<>();
		List<ScrapDish> scrapDishes = new ArrayList<>(); //报废菜品
		List<RefundRecords> refundRecords = new ArrayList<>();//退款记录

		List<CityPayment> cityPayments = new ArrayList<>();
		List<Withdrawmoney> withdrawmoneys = new ArrayList<>();//取款

		List<Cashbox> cashboxs = new ArrayList<>();//钱柜
		List<Billgrantlog> billgrantlogss = new ArrayList<Billgrantlog>();
		List<Billdetailedtps> billdetailedtps = new ArrayList<>();
		List<BilldetailedtpInfo> billdetailedtpInfo = new ArrayList<>();
		List<PaymentRecords> paymentRecords = new ArrayList<>();
		List<TableContain> tableContains = new ArrayList<>();
		List<BillDiscount> bill_discounts = new ArrayList<>();
		List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
		List<CafeteriaDeposit> cafeteriaDeposits = new ArrayList<>();
		// dateList is never assigned here and is passed on as null.
		String dateList = null;
		List<YiDingDeposit> yiDingDeposits = new ArrayList<>();
		List<YiDing> yidingrecords = new ArrayList<>();
		List<YiDingDishes> yidingdishes = new ArrayList<>();
		try{

			//组装账单数据
			List<BilldetailedMember> billdetailedMembers = new ArrayList<>(); //账单菜品对应会员信息

			List<Bill> counterBills = new ArrayList<>(); //纯买单账单数据

			List<Billdetailed> billdetaileds = new ArrayList<>(); //账单菜品
			List<BilldetailedPractice> billdetailedPractices = new ArrayList<>(); //账单菜品做法
			List<Billdetailedkds> billdetailedskds =  new ArrayList<>();//账单菜品打印
			List<Billpay> billpays = new ArrayList<>();//账单支付信息
			List<TablePriceChange> tablePriceChanges = new ArrayList<>();//台位价格变更信息
			List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();//账单菜品信息
			List<Billrecoverlog> billrecoverlogs = new ArrayList<>();
			List<Billrecove> billrecoves = new ArrayList<>();
			List<Billshiftamount> billshiftamounts = new ArrayList<>();//交接班信息
			List<Billeventtlog> billeventtlogs = new ArrayList<>();//账单日志信息
			List<Tabledirtyturnclean> tabledirtyturncleans = new ArrayList<>();//清台转台信息
			List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();//催菜信息
			List<Billpantry> billpantries = new ArrayList<>();
			List<Billfreedetailed> billfreedetaileds = new ArrayList<>();//菜品免单信息
			List<Billbackdetailed> billbackdetaileds = new ArrayList<>();//退菜信息
			List<Rsvncustomer> rsvncustomers = new ArrayList<>();//预定信息
			List<Billorder> billorders = new ArrayList<>();
			List<Billordertellog> billordertellogs = new ArrayList<>();
			List<Id> idList = new ArrayList<>();//guid
			List<ChangePriceRecords> changePriceRecordss = new ArrayList<>();//菜品改价记录
			List<InvoiceInfo> invoiceInfos = new ArrayList<>();//发票信息
			List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds =new ArrayList<Takeoutfoodbilldetailed>();
			List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds =new ArrayList<Backtakeoutfoodbilldetailed>();
			List<Tofbdt> tofbdts = new ArrayList<>();

			dayoverdates = daycarryoverDao.getDataForCloud();
			deleteDishess = dishesDao.getNoUploadDataForCloud();


			takeoutfoodbills = takeoutfoodbillDao.getNoUploadDataForCloud();
			// Details are looked up once per takeout bill by getOrderid(), and tofbdt rows by
			// getOutorderid(). Null or empty results are skipped, so the aggregate lists never
			// receive null.
			if(takeoutfoodbills!=null && takeoutfoodbills.size()>0){
				for(Takeoutfoodbill takeoutfoodbill:takeoutfoodbills) {
					List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds1 = takeoutfoodbilldetailedDao.getTakeoutfoodbilldetailed(takeoutfoodbill.getOrderid());
					if(takeoutfoodbilldetaileds1 != null && takeoutfoodbilldetaileds1.size() > 0){
						takeoutfoodbilldetaileds.addAll(takeoutfoodbilldetaileds1);
					}
					List<Tofbdt> tofbdts1 = tofbdtDao.getByOutOrderId(takeoutfoodbill.getOutorderid());
					if(tofbdts1 != null && tofbdts1.size() > 0){
						tofbdts.addAll(tofbdts1);
					}
				}
			}

			backtakeoutfoodbills = backtakeoutfoodbillDao.getNoUploadDataForCloud();
			if(backtakeoutfoodbills!=null && backtakeoutfoodbills.size()>0){
				for(Backtakeoutfoodbill backtakeoutfoodbill:backtakeoutfoodbills) {
					// The second argument is passed as null, so only the order id narrows this
					// lookup.
					List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds1 = backtakeoutfoodbilldetailedDao.getBacktakeoutfoodbilldetailed(backtakeoutfoodbill.getOrderid(),null);
					if(backtakeoutfoodbilldetaileds1 != null && backtakeoutfoodbilldetaileds1.size() > 0){
						backtakeoutfoodbilldetaileds.addAll(backtakeoutfoodbilldetaileds1);
					}
				}
			}

			billshifts = billshiftDao.getDataForCloud();
			// Shift amounts are queried only for the shifts fetched above. With no shifts the list
			// stays empty.
			if(!Utils.isListNull(billshifts)){
				billshiftamounts = billshiftamountDao.getDataForCloud(billshifts);
			}

			cashboxs = cashboxDao.getDataForCloud();
			withdrawmoneys = withdrawmoneyDao.getDataForCloud();
			cityPayments = cityPaymentDao.getDataForCloud();
			scrapDishes = scrapDishesDao.getDataToCloud();

			guqinglogs = guqinglogDao.getGuqingForCloud();

			billgrantlogss = billgrantlogDao.getGrantLogForCloud();
			memberShipLevelChgBeans = memberShipLevelChgDao.getNoUploadDataForCloud();

			userSettings= userinfoDao.getUserSettingForCloud();

			paymentRecords = paymentRecordsDao.getForUpload();
			tableContains = tableDao.getUnUploadTableContains();
			yiDingDeposits = yiDingDepositDao.getDataForCloud();
			yidingrecords = yiDingDao.getYiDingDataForCloud();
			// Reservation dishes are fetched in one query for all reservation numbers collected
			// here. This happens only when at least one reservation exists.
			if(yidingrecords!=null && yidingrecords.size()>0){
			    List<String> resv_orderLsit = new ArrayList<>();
			    yidingrecords.stream().forEach(yiDingRecord->
					resv_orderLsit.add(yiDingRecord.getResv_order())
					);
			    if(CollectionUtils.isNotEmpty(resv_orderLsit))
				yidingdishes = yiDingDao.getYiDingDishesDataForCloud(resv_orderLsit);
			}
			cafeteriaDeposits = cafeteriaDepositDao.getDataForCloud();

			if(cityPayments!=null&&cityPayments.size()>0) {
				for (CityPayment cityPayment : cityPayments) {
					// Invoice info is fetched only for city payments with invoiceflag 1. There is
					// one query per payment, with type 4.
					if (cityPayment.getInvoiceflag() == 1) {
						List<String> paymentidList = new ArrayList<>();
						paymentidList.add(cityPayment.getPaymentid());
						List<InvoiceInfo> citypaymentList = billDao.toCloudData(paymentidList, 4);
						if (citypaymentList != null && citypaymentList.size() > 0) {
							invoiceInfos.addAll(citypaymentList);
						}
					}
				}
			}


			idList = idDao.listId();



            List<Billdetailedlist> invoiceBilldetaileds =new ArrayList<>();

			// 获取未上传云端的无效账单数据
			List<Billlist> invoiceBills = billlistDao.getInvoiceNoUploadDataForCloud();


			List<String> invoiceBillStrs = new ArrayList<>();

			// With no invalid bills, invoiceBillids stays empty and no bill details or event logs
			// are fetched. Event logs are collected only for these invalid bills.
			if(invoiceBills==null||invoiceBills.size()==0){
				
			}else{
				// Each bill id goes both to invoiceBillids, which the status update later uses,
				// and to the string list used by the detail and event-log queries.
				List<String> billidList = invoiceBills.stream().map(bill -> bill.getBillid()).collect(Collectors.toList());
				for(String billId: billidList){
					invoiceBillids.add(billId);
					invoiceBillStrs.add(String.valueOf(billId));
				}
				logger.info(uuid + "非订单数据上传任务：上传无效账单号-->[{}]", Joiner.on(",").join(invoiceBills.stream().map(bill -> bill.getBillno()).collect(Collectors.toList())));

				invoiceBilldetaileds = billdetailedlistDao.getInvoiceDataForCloud(invoiceBillStrs);
			}
			// getOmpSchema() == 1 picks the OMP variant of several steps. These are the refund
			// query, the JSON builder and the upload target, so all three switch together.
			if(cacheService.getOmpSchema() == 1){
				refundRecords = refundRecordsDao.getOmpDataToCloud();
			}else{
				refundRecords = refundRecordsDao.getDataToCloud();
			}


			if(invoiceBillStrs!=null&&invoiceBillStrs.size()!=0){
				billeventtlogs = billeventtlogDao.getDataForCloud(invoiceBillStrs);
			}

			//查看是否有数据需要上传
			boolean flag=false;

				// flag goes in as false, and the returned value decides whether there is anything
				// to send. The takeout details and tofbdts are not among its arguments, so they
				// alone never make flag true.
				flag=validateUploadData(cafeteriaDeposits,refundRecords,billdetailedPractices,deleteDishess,memberShipLevelChgBeans,
						guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,counterBills,billdetaileds,
						billdetailedskds,billpays,tablePriceChanges,billdetailedtmps,billrecoverlogs,billrecoves,billshiftamounts,
						withdrawmoneys,billgrantlogss,billeventtlogs,tabledirtyturncleans,billdetailedhurrylogs,billpantries,
						cashboxs,billfreedetaileds,billbackdetaileds,rsvncustomers,billorders,billordertellogs,cityPayments,
						invoiceInfos,invoiceBills,invoiceBilldetaileds,dayoverdates,scrapDishes,paymentRecords,spellfooddetaileds,yiDingDeposits,yidingrecords,yidingdishes,flag);
			
			// An empty run is reported as success, code "0", with its own message. It is not
			// reported as an error.
			if(!flag){
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap(){{put("Nobusinessdatatobeuploaded",null);}});
				return resultMap;
			}
			
			//获取对应的实体bean
			dataToCloudBean = getDataToCloudBean(tofbdts,cafeteriaDeposits,takeOutFoodBillPayInfos,bill_discounts,tableContains,refundRecords,billdetailedPractices,organizations,deleteDishess,memberShipLevelChgBeans,
					guqinglogs,userSettings,bills,takeoutfoodbills,backtakeoutfoodbills,billshifts,billdetailedMembers,counterBills,billdetaileds,
					billdetailedskds,billpays,tablePriceChanges,billdetailedtmps,billrecoverlogs,billrecoves,
					billshiftamounts,withdrawmoneys,billgrantlogss,billeventtlogs,tabledirtyturncleans,
					billdetailedhurrylogs,billpantries,cashboxs,billfreedetaileds,billbackdetaileds,rsvncustomers,
					billorders,billordertellogs,cityPayments,idList,changePriceRecordss,invoiceInfos,takeoutfoodbilldetaileds,backtakeoutfoodbilldetaileds,invoiceBills,invoiceBilldetaileds,
					dayoverdates,scrapDishes,billdetailedtps,billdetailedtpInfo,paymentRecords,spellfooddetaileds,yiDingDeposits,yidingrecords,yidingdishes);
			
			
		}catch (Exception e) {
			logger.info(uuid+"非订单数据上传，组装数据失败：",e);
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("非订单数据上传，组装数据失败",null);}});
			return resultMap;
		}
		
	//生成上传数据
		Gson json=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		String uploadJson = null;
		// In OMP mode the JSON comes from getNoneOrderJson. Otherwise the bean is serialized as
		// is.
		if(cacheService.getOmpSchema() == 1){
			uploadJson = getNoneOrderJson(organizations,dataToCloudBean,json,uploadJson);
		}else{
			uploadJson = json.toJson(dataToCloudBean);
		}
		// The MD5 of the serialized JSON is the payload fingerprint. Type 2 is the code used for
		// this upload in both getCount and insertUploadDataValidate, so the two must stay equal or
		// duplicate detection stops matching.
		String jsonMd5 = Utils.toMd5(uploadJson);


		// When this fingerprint is already recorded, nothing is sent. The collected rows are
		// marked with the upload status directly, so an identical payload is sent at most once.
		if(uploadDataValidateDao.getCount(2,jsonMd5)>0){
			//相同数据已上传过，直接处理为已上传状态
			logger.info(uuid+"非订单数据上传 saveTask >>{} 与OSS上数据文件的ETAG值一致，不生成上传任务，自动处理为已上传状态");

			updateNoneOrderUploadStatus(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
			return resultMap;
		}

		boolean updateUploadStatus = false;
		// The size is logged in bytes of the platform default charset. A null JSON is logged as 0.
		logger.info(uuid+"非订单数据大小："+((uploadJson==null?0:uploadJson.getBytes().length))+" B");
		if(cacheService.getOmpSchema() == 1){
			updateUploadStatus=doUploadNoneOrderJsonToOMPOSS(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes,uploadJson);
		}else{
			// A true result returns at once, with resultMap as the callee filled it. That skips
			// recording the fingerprint, the status update below and toSupplyChain.
			if(doUploadNoneOrderJsonToOSSOrWeb(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,resultMap,organizations,url,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,dateList,yiDingDeposits,yidingrecords,yidingdishes,uploadJson)){ return resultMap;}

			ParameterConfig parameter = parameterConfigService.getOneByKey("isuploadoss");

			// The hash is checked again just before the extra OSS upload. The JSON sent there is
			// built by getNoneOrderJson, while jsonMd5 was computed from the plain Gson output.
			if (parameter!=null && "1".equals(parameter.getValue()) && uploadDataValidateDao.getCount(2,jsonMd5)==0){
				updateUploadStatus=doUploadNoneOrderJsonToOMPOSS(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
						userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
						cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes,getNoneOrderJson(organizations,dataToCloudBean,json,uploadJson));
			}
		}
		// Only a false result records the fingerprint and marks the rows. A false result includes
		// the case where no OSS upload ran at all. A true result from
		// doUploadNoneOrderJsonToOMPOSS leaves both steps undone here.
		if(!updateUploadStatus){
			insertUploadDataValidate(jsonMd5,2);
			updateNoneOrderUploadStatus(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
		}

		// This runs after every path that reaches the end. It does not run after the early returns
		// for duplicates, a true OSS-or-web result or a failed assembly.
		toSupplyChain();

		return resultMap;
	}

}
