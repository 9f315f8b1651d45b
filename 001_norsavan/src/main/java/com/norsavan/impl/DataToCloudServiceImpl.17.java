package com.norsavan.impl;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.bean.UncheckBillSummary;
import com.norsavan.common.BZ2Utils;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.UploadDataValidateDao;
import com.norsavan.event.UploadOrderEvent;
import com.norsavan.impl.oss.OssService;
import com.norsavan.model.Bill;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.ParameterConfig;
import com.norsavan.model.UploadDataValidate;
import com.norsavan.model.UploadTask;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.ParameterConfigService;
import com.norsavan.service.UploadTaskService;
import com.norsavan.service.VipConsumeService;
import com.norsavan.service.WeixOrderService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class DataToCloudServiceImpl  implements DataToCloudService {

	private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

	private static volatile int printCount = 0;

	@Autowired
	private BillDao billDao;

	@Autowired
	private BilllistDao billlistDao;

	@Autowired
	private CacheService cacheService;

	@Autowired
	private CarryOverDateService carryOverDateService;

	@Autowired
	private ParameterConfigService parameterConfigService;

	@Autowired
	private UploadDataValidateDao uploadDataValidateDao;

	@Autowired
	private UploadTaskService uploadTaskService;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private OssService ossService;

	@Autowired
	private VipConsumeService vipConsumeService;

	@Autowired
	private WeixOrderService weixOrderService;

	/**
	 * 保存上传任务
	 */
	@Override
	@NotTransactional
	public void saveOrderJson(BillDataBean billData, Integer orderType) {
		if(orderType == 1)  {
			Bill bill = billData.getBill();

			if(null == bill) {
				logger.info("saveOrderJson begin bill is null");
				return;
			}

			// In schema 1, source 3 bills are marked uploaded directly and never get an upload
			// task.
			if(cacheService.getOmpSchema() == 1 && bill.getSource() == 3){
				//小程序后付订单收银不生成上传任务，更新状态未已上传状态
				logger.info("saveOrderJson begin 小程序后付订单收银不生成上传任务，并自动处理为已上传状态");
				updateUploadStatus(bill);
				return;
			}

			String billId = bill.getBillid();
			logger.info("saveOrderJson begin >>id:{}", billId);
			String orderJson = orderToJson(billData);

			if (StrUtil.isEmpty(orderJson)) {
				logger.info("saveOrderJson orderToJson >>{} 组装数据失败，orderJson=null", billId);
				return;
			}

			String ossJson = null;
			// Schema 1 replaces orderJson with the OMP format and leaves ossJson null, so only one
			// task is created.
			if (cacheService.getOmpSchema() == 1) {
				orderJson = getOmpUploadOrder(1, billData, orderJson);
			} else {
				boolean uploadOSS = false;
				if (bill.getUploadstatus() != 2) {

					Organizations organizations = cacheService.getOrganizations();

					// The OSS payload is built only when the shop is online and handleUpload is 1.
					// Schema 2 always builds it. Other schemas build it only when the
					// "isuploadoss" setting is "1".
					if (organizations.getIsonline() == 1 && billData != null && billData.getHandleUpload() == 1) {
						if (cacheService.getOmpSchema() == 2) {
							uploadOSS = true;
						} else {
							ParameterConfig parameterConfig = parameterConfigService.getOneByKey("isuploadoss");
							if (null != parameterConfig && "1".equals(parameterConfig.getValue())) {
								uploadOSS = true;
							}
						}
					}
					if (uploadOSS) {
						ossJson = getOmpUploadOrder(2, billData, orderJson);
						if (StringUtils.isEmpty(ossJson)) {
							logger.info("saveOrderJson orderToJson >>{} 组装数据失败，ossJson=null", billId);
							uploadOSS = false;
						}
					}
				}
			}

			// 反结账
			try {
				// In schema 1, handle type 2 without handleUpload stops here, so no task is
				// created. An exception while checking is only logged, and processing continues.
				if (cacheService.getOmpSchema() == 1 && billData.getHandleType() == 2 && billData.getHandleUpload() == 0) {
					return;
				}
			} catch (Exception e) {
				logger.error("反结账消息异常 " + e.getMessage(), e);
			}

			logger.info("saveOrderJson orderToJson >>{}", billId);

			// Schema 0 creates no primary task for handle types 2, 3 and 4. Any other schema
			// always reaches saveUploadOrderTask here.
			if (cacheService.getOmpSchema() != 0
					|| (cacheService.getOmpSchema() == 0 && (billData.getHandleType()!=2 && null!=billData && billData.getHandleType() != 3 &&  billData.getHandleType()!=4))) {
				// Schema 2 is passed as 0, so its primary task is type 1 and carries the local
				// payload. The OMP-format payload goes into the second task below.
				UploadTask task = saveUploadOrderTask(cacheService.getOmpSchema() == 2 ? 0 : cacheService.getOmpSchema(), billData, bill, billId, orderJson);
				logger.info("saveOrderJson saveTask>>{}", billId);
				//如果上传 更新状态
				if (task != null && (task.getType()==1 || task.getType()==2)) {
					updateUploadStatus(bill);
				}
			}

			// ossJson is set only outside schema 1, when the OSS payload was built. Schema 0 is
			// passed as 1 so this second task gets type 2 or 5 and takes its bizId from the OMP
			// order.
			if (!StringUtils.isEmpty(ossJson)) {
				// 上传到云端数据
				saveUploadOrderTask(cacheService.getOmpSchema()==0?1:cacheService.getOmpSchema(),
						billData, bill, billId, ossJson);
			}
		}
	}

	private static Object uploadStatusObj = new Object();

	private void updateUploadStatus(Bill bill){
		// The static lock serializes bill status updates across all callers.
		synchronized (uploadStatusObj){
			billDao.changeBillStatusByUpload(bill.getBillid(), bill.getPaylines());
		}
	}

	public UploadTask saveUploadOrderTask(int ompSchema, BillDataBean billData, Bill bill, String billId, String orderJson) {
		String orderJsonMd5 = Utils.toMd5(orderJson);
		// The MD5 of the payload is the dedup key. If a type-1 validation record with that hash
		// exists, the bill is marked uploaded and no task is created. Callers must then handle a
		// null return.
		if (uploadDataValidateDao.getCount(1, orderJsonMd5) > 0) {
			logger.info("saveOrderJson saveTask >>{} 与OSS上数据文件的ETAG值一致，不生成上传任务，自动处理为已上传状态", billId);
			// 更新状态
			updateUploadStatus(bill);
			return null;
		}

		UploadTask task = new UploadTask();
		if(ompSchema != 0) {
			// With a non-zero schema, handle types 3 and 4 give type 5 and everything else gives
			// type 2. Schema 0 always gives type 1.
			task.setType(3 == billData.getHandleType() ||  4 == billData.getHandleType()?5:2);
		}else {
			task.setType(1);
		}

		task.setPayload(orderJson);

		task.setStatus(0);

		task.setCreateTime(new Date());

		if(ompSchema != 0) {
			OmpOrder ompOrder = null;
			// Uses the OMP order already on billData. If it is absent, the order is loaded by the
			// bill's omporderuuid.
			if (null != billData.getOmpOrder()) {
				ompOrder = billData.getOmpOrder();
			} else {
				ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
			}
			task.setBizId(ompOrder.getOmp_billid());
		}else {
			task.setBizId(bill.getBillid());
		}

		task.setBizTime(bill.getPaytime());
		// ext1 holds the pay date in the shared ymd format.
		task.setExt1(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
		uploadTaskService.saveTask(task);

		return task;
	}

	@NotTransactional
	public void savePmsOrderJson(String bizId, Date bizTime, String jsonData, Integer orderType) {
		UploadTask task = new UploadTask();
		task.setType(4);
		task.setPayload(jsonData);
		task.setStatus(0);
		task.setCreateTime(new Date());
		task.setBizId(bizId);
		task.setBizTime(bizTime);
		uploadTaskService.saveTask(task);
		logger.info("savePmsOrderJson saveTask>>{}", bizId);
		// The event is published after the task is saved, so a listener that picks up pending
		// tasks will find this one.
		applicationContext.publishEvent(new UploadOrderEvent(this));

		logger.info("当前是否存在事务{}", TransactionSynchronizationManager.isSynchronizationActive());
	}

	/**
	 * 提交未结账订单汇总信息
	 */
	@Override
	@NotTransactional
	public void summaryUncheck() {

		// Skipped in schema 1 or when registerResult is not 2.
		if (cacheService.getOmpSchema() == 1 || CacheServiceImpl.registerResult != 2) {
			return;
		}

		UncheckBillSummary summary = billlistDao.queryUncheckBillSummary();
		// With no unchecked bills, a zero summary is sent for carry-over date 1.
		if (summary == null) {
			summary = new UncheckBillSummary();
			summary.setBillAmount(0.00);
			summary.setBillCount(0L);

			summary.setPaydate(carryOverDateService.getDate(1));
		}

		// 按照各营业日期汇总

		List<UncheckBillSummary> summarys = billlistDao.queryUncheckBillSummaryByDate();
		// An empty per-date list falls back to the single overall summary.
		if (Utils.isListNull(summarys)) {
			summarys = new ArrayList<>();
			summarys.add(summary);
		}

		String body = createSummaryRequestBody(summary, summarys);
		if (body == null) {return;}

		logger.info("上传summarys：{}", body);
		String url = PathUtil.getWebUrl() + "data/billSummary.do";
		HttpRequest post = HttpUtil.createPost(url);
		post.charset(StandardCharsets.UTF_8);
		post.body(body, "application/json");
		// 60 s connect timeout and 30 s read timeout.
		post.setConnectionTimeout(60000);
		post.setReadTimeout(30000);
		HttpResponse resp = post.execute();

		logger.info("---上传未结订单汇总信息到商户后台---url:{} req:{} res:{}", url, body, resp.body());
	}

	private String createSummaryRequestBody(UncheckBillSummary summary, List<UncheckBillSummary> summarys) {
		Organizations organizations = cacheService.getOrganizations();
		if (organizations == null) {return null;}

		String dateNow = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");

		Map<String, Object> result = new HashMap<>();
		result.put("omsid", String.valueOf(organizations.getOmsid()));
		result.put("ognid", String.valueOf(organizations.getOgnid()));
		// Null counts and amounts become 0, and amounts are rounded to 2 decimals.
		result.put("billCount", Optional.ofNullable(summary.getBillCount()).orElse(0L));
		result.put("billAmount", ComputeUtil.round(Optional.ofNullable(summary.getBillAmount()).orElse(0.00), 2));
		// The top-level payDate comes from the carry-over date, not from the summary row.
		result.put("payDate", carryOverDateService.getDate(1));
		result.put("summaryTime", dateNow);

		List<Map<String, Object>> bodyList = new ArrayList<>();
		Map<String, Object> bodyMap = null;
		for (UncheckBillSummary summary_ : summarys) {
			bodyMap = new HashMap<>();
			bodyMap.put("omsid", String.valueOf(organizations.getOmsid()));
			bodyMap.put("ognid", String.valueOf(organizations.getOgnid()));
			bodyMap.put("billCount", Optional.ofNullable(summary_.getBillCount()).orElse(0L));
			bodyMap.put("billAmount", ComputeUtil.round(Optional.ofNullable(summary_.getBillAmount()).orElse(0.00), 2));
			bodyMap.put("payDate", summary_.getPaydate());
			bodyMap.put("summaryTime", dateNow);
			bodyList.add(bodyMap);
		}
		result.put("summaryList", bodyList);

		return JSONObject.toJSONString(result);
	}

	@NotTransactional
	public boolean doUploadTask(UploadTask task) {
		if (task == null) {return false;}
		String orderId = task.getBizId();
		logger.info("doUploadTask begin:{}", orderId);

		// Dispatch by task type. Types 1 and 6 use the configured upload mode, 2 and 5 go to OMP
		// via OSS, 3 is membership points, and 7 is the mini-program upload. Any other type
		// returns false.
		if (1 != task.getType()
				&& 6 != task.getType()) {
			if (5 == task.getType()
					|| 2 == task.getType()) {
				try {
					uploadOrderByOmpOss(task);
					// An exception from the OMP upload returns false and is not propagated.
					return true;
				} catch (Exception e){
					logger.info("上传订单到OMP时发生异常", e);
				}
				return  false;
			} else {
				if (3 == task.getType()) {
					boolean result = vipConsumeService.memberShipPointsTask(task);
					return result;
				} else if (7 == task.getType()) {
					String result = weixOrderService.httpsPost(null,task.getPayload(),"uploadOrder");
					if(StringUtils.isEmpty(result)){
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败，小程序接口请求失败");
						return false;
					}
					net.sf.json.JSONObject resJsonObject = net.sf.json.JSONObject.fromObject(result);
					// Only errcode "0" counts as success.
					if(!"0".equals(resJsonObject.getString("errcode"))){
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败："+resJsonObject.getString("errmsg"));
						return false;
					}else{
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传任务成功");
						return true;
					}
				}
				logger.error("无法处理的的上传任务类型：{},任务ID:{}", task.getType(), task.getBizId());
				return false;
			}
		}

		// 上传方式
		String uploadMode = cacheService.getBillUploadMode();
		boolean rst = false;
		// Only "1" selects OSS. Any other value, including null, uploads directly.
		if ("1".equals(uploadMode)) {
			// oss
			rst = uploadOrderByOss(task);
		} else {
			// direct
			rst = uploadOrderDirect(task);
		}

		logger.info("doUploadTask end:{}", orderId);
		return rst;
	}

	@NotTransactional
	private boolean uploadOrderDirect(UploadTask task) {

		String url = PathUtil.getWebUrl() + "data/compareDbFromStore.do";
		String uploadResult = HttpClientUtils.toHttpPost(url, task.getPayload());
		logger.info("数据上传，云端返回值---------[{}]", uploadResult);
		if (StringUtils.isEmpty(uploadResult)) {
			logger.info("数据上传，云端未返回数据");
			return false;
		}

		try {
			JSONObject jsonObject = JSON.parseObject(uploadResult);
			// On code "0" the payload hash is recorded, so an identical payload later creates no
			// task.
			if ("0".equals(jsonObject.getString("code"))) {
				// 更新保存标示
				String encryptedValue = Utils.toMd5(task.getPayload());
				insertUploadDataValidate(encryptedValue, 1);
				return true;
			} else {
				String errorMsg = String.format("%s--%s", jsonObject.get("code").toString(), jsonObject.get("msg"));
				logger.error("上传订单数据，云端返回失败：{}", errorMsg);
			}
		} catch (Exception e) {
			logger.error("上传订单数据，解析结果异常", e);
		}

		return false;
	}

	/**
	 * Idempotent: a hash already stored is not inserted again. Errors are swallowed, and the stack
	 * trace is logged only while printCount is at most 1.
	 */
	private void insertUploadDataValidate(String encryptedValue, int i) {
		if (StringUtils.isEmpty(encryptedValue)) {
			return;
		}
		try {
			UploadDataValidate uploadDataValidate = uploadDataValidateDao.get(i, encryptedValue);
			if (null == uploadDataValidate) {
				uploadDataValidate = new UploadDataValidate();
				uploadDataValidate.setUploadType(i);
				uploadDataValidate.setEncryptedValue(encryptedValue);
				uploadDataValidateDao.insert(uploadDataValidate);
				logger.info("数据上传 >> encryptedValue数据(" + uploadDataValidate.getEncryptedValue() + ")存储成功，数据上传成功！");
			} else {
				logger.info("数据上传 >> encryptedValue数据(" + uploadDataValidate.getEncryptedValue() + ")已经存在，数据上传成功！");
			}
		} catch (Exception e) {
			// 无关数据不报错
			if(printCount > 1){
				logger.info("数据上传村塾上传校验数据失败(不影响系统使用，忽略)：");
			}else{
				logger.info("数据上传村塾上传校验数据失败(不影响系统使用，忽略)：", e);
			}
		}
	}

	@NotTransactional
	private boolean uploadOrderByOss(UploadTask task) {

		final String orderId = task.getBizId();

		OssClientConfig ossClientConfig = cacheService.getOssConfig();
		if (ossClientConfig == null || !ossClientConfig.validate()) {
			logger.error("---OOS-ERROR---订单上传模式设为OSS,但是没有配置OSS参数或OSS参数错误。oss:{}", ossClientConfig);
			return false;
		}

		logger.info("uploadOrderByOss >> begin id:{}", orderId);
		// 1、压缩
		String path = BZ2Utils.compress2Bzip2(task.getPayload());
		logger.info("uploadOrderByOss >> compress id:{}", orderId);
		if (StrUtil.isEmpty(path)) {return false;}

		File file = new File(path);
		logger.info("uploadOrderByOss >> fileSize:{} id:{}", file.length(), orderId);

		// A random UUID gives each upload its own OSS key.
		String fileName = IdUtil.randomUUID();
		Organizations organizations = cacheService.getOrganizations();
		final String merchant = String.valueOf(organizations.getOmsid());
		String ossKey = null;
		try {
			OSSClient ossClient = ossService.createOssClient(ossClientConfig);
			String bizType = "bill";
			ossKey = createOssKey(fileName, bizType, merchant, "bz2");
			ossService.upload(ossKey, file, ossClientConfig.getBucket(), ossClient);
			// Failing to record the hash does not fail the upload.
			try {String encryptedValue = Utils.toMd5(task.getPayload()); insertUploadDataValidate(encryptedValue, 1);} catch (Exception e) {logger.info("");}
		} catch (Exception e) {
			logger.info("uploadOrderByOss >> upload file to oss fail id:{}", orderId);
			return false;
		} finally {
			// The temporary bz2 file is deleted whether or not the upload succeeded.
			if (StrUtil.isNotEmpty(path)) {FileUtil.del(path);}
		}

		logger.info("uploadOrderByOss >> uploaded id:{}", orderId);

		// 通知云端处理远程文件
		String dateList = null;
		// dateList is taken from the first bill's paydate. A parse failure leaves it null, and the
		// notification is still sent.
		if (StrUtil.isNotEmpty(ossKey)) {
			try {
				if(task.getPayload() != null && task.getPayload().trim().length() > 0){
					JSONObject jsonObject = JSONObject.parseObject(task.getPayload());
					if(jsonObject!= null && jsonObject.getString("bills") != null){
						JSONArray jsonArray =  jsonObject.getJSONArray("bills");
						if(jsonArray.size() > 0){
							dateList = DateFormatThreadLocal.ymd.get().format(DateFormatThreadLocal.ymd.get().parse(jsonArray.getJSONObject(0).getString("paydate")));
						}
					}
				}
			}catch (Exception e){
				logger.info("解析上传数据异常"+e.getMessage(), e);
			}
			compareDbFromOSS(fileName, 1, organizations, ossKey, dateList);
			logger.info("uploadOrderByOss notify web>>{}", orderId);
		}
		logger.info("uploadOrderByOss end>>{}", orderId);
		// Returns true once the file is in OSS, whatever the notification does.
		return true;
	}

}
