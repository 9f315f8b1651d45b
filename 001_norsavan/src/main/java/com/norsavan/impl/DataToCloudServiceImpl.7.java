package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.CashboxDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MemberShipLevelChgDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.PaymentRecordsDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.ScrapDishesDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.dao.YiDingDepositDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Bill;
import com.norsavan.model.BillUpload;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billshift;
import com.norsavan.model.Cashbox;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.TableContain;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

	private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

	@Autowired
	private BilllistDao billlistDao;

	@Autowired
	private BillrecoveDao billrecoveDao;

	@Autowired
	private BillshiftDao billshiftDao;

	@Autowired
	private WithdrawmoneyDao withdrawmoneyDao;

	@Autowired
	private BillgrantlogDao billgrantlogDao;

	@Autowired
	private GuqinglogDao guqinglogDao;

	@Autowired
	private CashboxDao cashboxDao;

	@Autowired
	private MerchantsorgstatusDao merchantsorgstatusDao;

	@Autowired
	private CityPaymentDao cityPaymentDao;

	@Autowired
	private MemberShipLevelChgDao memberShipLevelChgDao;

	@Autowired
	private CacheService cacheService;

	@Autowired
	private DishesDao dishesDao;

	@Autowired
	private UserinfoDao userinfoDao;

	@Autowired
	private TakeoutfoodbillDao takeoutfoodbillDao;

	@Autowired
	private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

	@Autowired
	private DaycarryoverDao daycarryoverDao;

	@Autowired
	private ScrapDishesDao scrapDishesDao;
	
	@Autowired
	private RefundRecordsDao refundRecordsDao;
	
	@Autowired
	private TableDao tableDao;
	
	@Autowired
	private PaymentRecordsDao paymentRecordsDao;
	
	@Autowired
	private YiDingDepositDao yiDingDepositDao;
	
	@Autowired
	private YiDingDao yiDingDao;
	
	@Autowired
	private CafeteriaDepositDao cafeteriaDepositDao;

	/**
	 * 验证商户端版本号，处理新旧版本兼容
	 */
	private boolean validateMerchantVer() {
		// Schema 1 skips the version check and always allows upload.
		if (cacheService.getOmpSchema() == 1) {
			return true;
		}
		String left = null;
		String right = null;
		try {
			// The brackets are percent-encoded here because the parameter value below is appended
			// to the URL as is. If encoding failed, left and right would stay null and be appended
			// as the text null.
			left = URLEncoder.encode("[", "utf8");
			right = URLEncoder.encode("]","utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Organizations organizations = cacheService.getOrganizations();
		// Without store information there is nothing to identify the merchant by, so upload is
		// refused.
		if(organizations == null) {
			logger.info(">>>>>>>>>>>>>>>上传，门店信息不存在不执行上传");
			return false;
		}
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(PathUtil.getWebUrl());
		urlBuffer.append("chineseFoodData/getData.do?");
		// Schema 0 asks for the 'configure' entry by store ids, and schema 2 asks by the
		// third-party id. Any other schema sends the URL with no query parameters.
		if (cacheService.getOmpSchema() == 0) {
			urlBuffer.append("ognId=");
			urlBuffer.append(organizations.getOgnid());
			urlBuffer.append("&omsid=");
			urlBuffer.append(organizations.getOmsid());
			urlBuffer.append("&parameter=");
			urlBuffer.append(left);
			urlBuffer.append("'configure'");
			urlBuffer.append(right);
			urlBuffer.append("&timestamp=0");
		} else if (cacheService.getOmpSchema() == 2) {
			ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
			urlBuffer.append("uuid=");
			urlBuffer.append(thirdMorgInfo.getThridognid());
		}
		// The timeout is 3 * 60 * 1000 = 180000 ms, which is three minutes.
		String result = HttpClientUtils.toGet(urlBuffer.toString(), 3 * 60 * 1000);
		// An empty reply leaves the merchant version unknown, so upload is refused.
		if(StringUtils.isEmpty(result)) {
			logger.info(">>>>>>>>>>>>>>>上传，获取商户版本出错");
			return false;
		}
		JSONObject jsonObject;
		try {
			jsonObject = (JSONObject) JsonParse.parseObject(result, JSONObject.class);
		} catch (Exception e) {
			// The raw reply is logged before the parse error is rethrown, so a malformed body can
			// be seen.
			logger.info("---validateMerchantVer---云端返回数据：{}",result);
			throw e;
		}
		JSONArray configureVal = jsonObject.getJSONArray("configure");
		// A missing or empty configure entry gives nothing to compare against, so upload is
		// allowed.
		if (configureVal == null || configureVal.size() == 0) {
			return true;
		}
		// The first configure entry must carry a version field, or this line throws.
		String merchantVer = configureVal.getJSONObject(0).get("version").toString();
		String apiVersion = "";
		String[] verarray = PathUtil.getApiVersion().split("\\.");
		for (int i = 0; i < 3; i++) {
			apiVersion += verarray[i];
		}
		if (StringUtils.isEmpty(apiVersion) || StringUtils.isEmpty(merchantVer)) {
			return true;
		}
		if (!apiVersion.equals(merchantVer)) {
			// Versions that are not numeric cannot be compared, so upload is let through.
			if (!org.apache.commons.lang.StringUtils.isNumeric(apiVersion)
					|| !org.apache.commons.lang.StringUtils.isNumeric(merchantVer)) {
				return true;
			}
			// Upload is refused only when this client's version is higher than the merchant's, for
			// example 231 against 230. An equal or lower version passes.
			if(Integer.valueOf(apiVersion) > Integer.valueOf(merchantVer)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the date fields on topping rows from their parent bills before upload. Every row's
	 * billid must match a bill in bills, or findAny().get() throws.
	 */
	private void toppingUploadDo(List<Bill> bills,List<Billdetailedtps> billdetailedtps,
			List<BilldetailedtpInfo> billdetailedtpInfo) {
		if (!Utils.isListNull(billdetailedtps)) {
			billdetailedtps.forEach(tps -> {
				Bill bill = bills.stream().filter(z -> z.getBillid().equals(tps.getBillid())).findAny().get();
				tps.setPaydate(DateFormatThreadLocal.ymdhms.get().format(bill.getPaydate()));
				// The calendar date is the date part of the bill's pay time, while paydate keeps
				// the full timestamp of the bill's pay date.
				tps.setCalendate(DateFormatThreadLocal.ymd.get().format(bill.getPaytime()));
				// Rows with no operate time fall back to the send time.
				if(StringUtils.isEmpty(tps.getOperatetime())) {
					tps.setOperatetime(tps.getSendtime());
				}
				if (cacheService.getOmpSchema() != 1) {
					// Outside schema 1, a flag of 4 or 6 is reset from the bill: dstype 1 gives 4,
					// and anything else gives 6.
					if (tps.getBenefitflag() == 4 || tps.getBenefitflag() == 6) {
						tps.setBenefitflag(bill.getDstype() == 1 ? 4 : 6);
					}
				}
			});
		}
		if (!Utils.isListNull(billdetailedtpInfo)) {
			billdetailedtpInfo.forEach(infos -> {
				Bill bill = bills.stream().filter(z -> z.getBillid().equals(infos.getBillid())).findAny().get();
				infos.setPaydate(DateFormatThreadLocal.ymdhms.get().format(bill.getPaydate()));
				infos.setCalendate(DateFormatThreadLocal.ymd.get().format(bill.getPaytime()));
			});
		}
	}

	/**
	 * Marks each uploaded record as sent. A null or empty list is skipped, except
	 * cafeteriaDeposits and dataToCloudBean, which must not be null.
	 */
	@NotTransactional
	public void updateUploadDataStatus(List<CafeteriaDeposit> cafeteriaDeposits,List<TableContain> tableContains,List<Billgrantlog> billgrantlogs, 
			List<RefundRecords> refundRecords,List<Withdrawmoney> withdrawmonies,
			List<Cashbox> cashboxs, List<CityPayment> cityPayments, List<DeleteDishes> deleteDishess, int commitType,
			Merchantsorgstatus merchantsorgstatus, List<String> invoiceBillids,
			List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs,
			List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills,
			List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts,
			DataToCloudBean dataToCloudBean, List<Dayoverdate> dayoverdates, List<ScrapDish> scrapDishes,
			List<PaymentRecords> paymentRecords,Collection<BillUpload> uploadBills,List<YiDingDeposit> yiDingDeposits,List<YiDing> yidingrecords
			,List<YiDingDishes> yidingdishes) {
		if(!Utils.isListNull(billgrantlogs)){
			billgrantlogDao.changeUploadStatus(billgrantlogs);
		}
		if (!Utils.isListNull(refundRecords)) {
			refundRecordsDao.changeUploadStatus(refundRecords);
		}
		if (!Utils.isListNull(withdrawmonies)) {
			withdrawmoneyDao.changeUploadStatus(withdrawmonies);
		}
		if (!Utils.isListNull(cashboxs)) {
			cashboxDao.changeUploadStatus(cashboxs);
		}
		if (!Utils.isListNull(cityPayments)) {
			cityPaymentDao.changeUploadStatus(cityPayments);
		}
		if (deleteDishess != null && deleteDishess.size() > 0) {
			dishesDao.changeUploadStatus(deleteDishess);
		}
		if (dataToCloudBean.getBills() != null && dataToCloudBean.getBills().size() != 0) {
			Set<String> billids = new HashSet<>();
			for (Bill bill : dataToCloudBean.getBills()) {
				billids.add(bill.getBillid());
				updateUploadStatus(bill);
			}
		}
		if (billshifts != null && billshifts.size() != 0) {
			billshifts.forEach(o -> {
				billshiftDao.changeShiftStatus(o);
			});
		}
		if (invoiceBillids != null && invoiceBillids.size() != 0) {
			// Invoice bill ids are flagged in both the bill list and the recovered bills.
			billlistDao.changeBillStatus(invoiceBillids);
			billrecoveDao.changeBillRecoveStatus(invoiceBillids);
		}
		if (takeoutfoodbills != null && takeoutfoodbills.size() > 0) {
			takeoutfoodbillDao.changeUploadStatus(takeoutfoodbills);
		}
		if (backtakeoutfoodbills != null && backtakeoutfoodbills.size() > 0) {
			backtakeoutfoodbillDao.changeUploadStatus(backtakeoutfoodbills);
		}
		// 会员等级变化
		if (memberShipLevelChgBeans != null && memberShipLevelChgBeans.size() != 0) {
			for (MemberShipLevelChgBean member : memberShipLevelChgBeans) {
				memberShipLevelChgDao.changeUploadStatus(member);
			}
		}
		if (guqinglogs != null && guqinglogs.size() != 0) {
			guqinglogDao.changeUploadStatus(guqinglogs);
		}
		if (userSettings != null && userSettings.size() != 0) {
			userinfoDao.changeUploadStatus(userSettings);
		}
		if (dayoverdates != null && dayoverdates.size() != 0) {
			// Carry-over days are flagged by id only, and scrapped dishes by uuid only.
			daycarryoverDao.changeShiftStatus(dayoverdates.stream().map(i -> i.getId()).collect(Collectors.toList()));
		}
		if(scrapDishes != null && scrapDishes.size() != 0) {
			scrapDishesDao.changeUploadStatus(scrapDishes.stream().map(i -> i.getUuid()).collect(Collectors.toList()));
		}
		if (paymentRecords != null && paymentRecords.size() != 0) {
			paymentRecordsDao.changeUploadStatus(paymentRecords);
		}
		// A commitType of 0 inserts a new status row. Any other value updates the existing row.
		if (commitType == 0) {
			merchantsorgstatusDao.insert(merchantsorgstatus);
		} else {
			merchantsorgstatusDao.update(merchantsorgstatus);
		}
		
		if(tableContains != null && tableContains.size() > 0) {
			tableDao.updateTableContainUploadStatus(tableContains);
		}
		
		if(!Utils.isListNull(yiDingDeposits)){
			yiDingDepositDao.changeUploadStatus(yiDingDeposits);
		}
		
		if(!Utils.isListNull(yidingrecords)){
			yiDingDao.changeUploadStatus(yidingrecords);
		}
		
		if(!Utils.isListNull(yidingdishes)){
			yiDingDao.changeDishesUploadStatus(yidingdishes);
		}
		
		// This list has no null check, so a null list throws after all the updates above have
		// already run.
		cafeteriaDeposits.stream().forEach(cafeteriaDeposit->{
			cafeteriaDepositDao.updateUploadStatus(cafeteriaDeposit.getStatus(),cafeteriaDeposit.getBillid());
		});

	}
}
