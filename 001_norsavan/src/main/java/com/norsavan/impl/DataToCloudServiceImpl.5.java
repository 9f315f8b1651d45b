package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.OSSUtil;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.model.Backtakeoutfoodbill;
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
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.ParameterConfigService;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {
	private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);
	@Autowired
	private ParameterConfigService parameterConfigService;
	@Autowired
	private SyncDataToStoreDao syncDataToStoreDao;

	/**
	 * 上传非订单数据 按上传模式上传OSS或http
	 *
	 * @param uuid     开始非订单数据上传的uuid
	 * @param postStr 上传的数据
	 * @return 如果阻止了后续操作那么返回true 否则返回false
	 */
	@Override
	public boolean doUploadNoneOrderJsonToOSSOrWeb(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload>
			uploadBills, Map<String, Object> resultMap,Organizations organizations,
												   String url, List<String> invoiceBillids,
												   List<MemberShipLevelChgBean> memberShipLevelChgBeans,
												   List<Guqinglog> guqinglogs, List<UserSetting> userSettings,
												   List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill>
														   backtakeoutfoodbills,
												   List<Billshift> billshifts, List<Dayoverdate> dayoverdates,
												   DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes,
												   List<RefundRecords> refundRecords, List<CityPayment> cityPayments,
												   List<Withdrawmoney> withdrawmoneys,
												   List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs,
												   List<PaymentRecords> paymentRecords,
												   List<TableContain> tableContains,String dateList, List<YiDingDeposit> yiDingDeposits,
												   List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,String postStr){
		// Mode "1" selects OSS upload. Any other value uses the HTTP post to url.
		String uploadMode = parameterConfigService.queryBillUploadMode();
		OssClientConfig ossClientConfig = null;
		if("1".equals(uploadMode)){
			ossClientConfig = parameterConfigService.queryOssConfig();
			//给定的oss无效 改为原方式
			if(ossClientConfig==null || !ossClientConfig.validate()){
				logger.info("{}非订单数据上传，订单上传模式设为OSS,但是没有配置OSS参数或OSS参数错误 oss:{}",uuid,ossClientConfig);
			}
		}
		// Use HTTP unless the mode is "1" and the OSS config is present and passes validate().
		// This repeats the earlier check, so an OSS mode with a bad config falls back to HTTP
		// instead of failing.
		if(!("1".equals(uploadMode) && ossClientConfig!=null && ossClientConfig.validate())){//非OSS上传
			String uploadResult = HttpClientUtils.toHttpPost(url, postStr);
			logger.info("{}非订单数据上传，云端返回值：[{}]",uuid, uploadResult);
			// An empty or null cloud reply counts as no response. It sets code "0202" and returns
			// true so the caller stops further uploading.
			if(StringUtils.isEmpty(uploadResult)){
				resultMap.put("code", "0202");
				// The message is a map whose only key is the message text, with a null value. The
				// later failure and success branches use the same shape.
				resultMap.put("msg", new HashedMap(){{ put("Uploaddatafailed-cloudserviceisnotresponding", null); }});
				return true;
			}
			try{
				JSONObject jsonObject =JSON.parseObject(uploadResult);
				// Only a reply code of exactly "0" counts as success, and only then is upload
				// status updated.
				if("0".equals(jsonObject.getString("code"))){
					logger.info("{}非订单数据 上传成功",uuid);
					updateNoneOrderUploadStatus(uuid,  commitType,merchantsorgstatus, cafeteriaDeposits,
							uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
							dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
				}else{
					// Any other code is copied into resultMap as returned. Any exception in this
					// block, including a missing "code" or "msg" field, goes to the catch and is
					// reported as "0202".
					logger.info("{}非订单数据 上传失败,[{}]",uuid, jsonObject.get("msg").toString());
					resultMap.put("code", jsonObject.get("code").toString());
					resultMap.put("msg", jsonObject.get("msg").toString());
					return true;
				}
			}catch (Exception e){
				logger.info("{}上传返回数据非JSON格式，解析失败：[{}]",uuid,uploadResult,e);
				resultMap.put("code", "0202");
				resultMap.put("msg", new HashedMap(){{put("Uploaddatafailed-cloudserviceisnotresponding", null); }});
				return true;
			}
		}else{
			// In OSS mode any exception from the upload or the status update is only logged. The
			// method still reaches the success result below and returns false, so callers do not
			// stop even when nothing was uploaded or marked.
			try{
				logger.info("{}非订单数据上传结果：{}",uuid,uploadJson(1,ossClientConfig,organizations,postStr,"bill",String.valueOf
						(organizations.getOmsid()),dateList,null));
				updateNoneOrderUploadStatus(uuid,  commitType,merchantsorgstatus, cafeteriaDeposits,
						uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
						dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);

			}catch (Exception e){
				logger.info("{}非订单数据上传失败，异常被捕获：",uuid,e);
			}
		}
		// This is reached after an HTTP success or after any outcome of the OSS branch.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{ put("Successfuloperation!", null); }});
		return false;
	}

	/**
	 * 非订单数据上传到OMP 并更新数据上传状态
	 *
	 * @param uuid     开始非订单数据上传的uuid
	 * @param postStr 上传的数据
	 * @return 上传成功返回true 否则返回false
	 */
	@Override
	public boolean doUploadNoneOrderJsonToOMPOSS(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload>
			uploadBills,List<String> invoiceBillids,List<MemberShipLevelChgBean> memberShipLevelChgBeans,List<Guqinglog> guqinglogs,List<UserSetting> userSettings,List<Takeoutfoodbill> takeoutfoodbills,List<Backtakeoutfoodbill> backtakeoutfoodbills,List<Billshift> billshifts,
								List<Dayoverdate> dayoverdates,DataToCloudBean dataToCloudBean,List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes,List<RefundRecords> refundRecords,List<CityPayment> cityPayments,List<Withdrawmoney> withdrawmoneys,
								List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords, List<TableContain> tableContains, List<YiDingDeposit> yiDingDeposits,
								List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,String postStr){



		String merchantId="";
		String brandId="";
		String ognId="";
		Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
		// All three OMP ids must be present. Otherwise the method returns false before anything is
		// uploaded or marked.
		if(null!=configfMap && null!=configfMap.get("fdc_merchantid") && null!=configfMap.get("fdc_thirdbrandid") && null!=configfMap.get("fdc_thridognid")){
			merchantId = configfMap.get("fdc_merchantid").toString();
			brandId = configfMap.get("fdc_thirdbrandid").toString();
			ognId = configfMap.get("fdc_thridognid").toString();

		}else{
			logger.info("{}非订单数据上传 未同步OMP基础数据 商户/品牌/门店的uuid 禁止上传",uuid);
			return false;
		}

		// The date part is today's date from a per-thread formatter, because DateFormat instances
		// are not safe to share between threads.
		Map<String, String> resMap = OSSUtil.uploadNoneOrderJson(merchantId,brandId,ognId, ((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()), postStr);
		// A null result means the OSS upload failed. Nothing is recorded or marked and false is
		// returned.
		if(resMap == null){
			return false;
		}
		// Record the returned encryptedValue with type 2 before marking the data as uploaded. Then
		// mark it, and only after that notify the order center.
		insertUploadDataValidate(resMap.get("encryptedValue"),2);
		updateNoneOrderUploadStatus(uuid,  commitType, merchantsorgstatus,cafeteriaDeposits,
				uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
				dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
		toOrderCenter(merchantId,brandId,ognId,resMap);
		return true;
	}



	/**
	 * 上传成功后更新数据上传状态
	 * @param uuid
	 */
	public void updateNoneOrderUploadStatus(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus
			,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload> uploadBills,List<String> invoiceBillids
			,List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings
			, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts
			, List<Dayoverdate> dayoverdates, DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess,
											 List<ScrapDish> scrapDishes,List<RefundRecords> refundRecords,List<CityPayment> cityPayments,
											 List<Withdrawmoney> withdrawmoneys,
											 List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords,
											 List<TableContain> tableContains, List<YiDingDeposit> yiDingDeposits, List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes){

            // A failure while updating upload status is only logged, never rethrown. Callers still
            // treat the upload as successful, but the rows keep their previous status.
            try{
                updateUploadDataStatus(cafeteriaDeposits, tableContains,  billgrantlogs
                		,refundRecords,withdrawmoneys,cashboxs,cityPayments,deleteDishess,commitType, merchantsorgstatus
				,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
						userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts
						,dataToCloudBean,dayoverdates,scrapDishes,paymentRecords,uploadBills,yiDingDeposits,yidingrecords,yidingdishes);

            }catch (Exception e){
                logger.info("{}非订单数据上传成功，更新数据上传状态失败：",uuid,e);
            }


	}

}
