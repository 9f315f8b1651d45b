/*
 * Sends group-buy coupon requests such as prepare, consume and cancel to TuanGouApi, then records
 * what they did to payments. groupBy builds the request in getGroupByParam from the cached
 * organization, the cached configuration and the single store record. It calls the API and hands
 * the response to savePaymentRecords, which stores transaction records through MobilePayService.
 * Last, depending on the method name, it saves a pre-pay row keyed by coupon code through
 * BillpayService, or deletes one after a successful cancel. A missing store record gives a failure
 * map rather than an exception.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.aliyun.openservices.shade.com.alibaba.fastjson.JSON;
import com.aliyun.openservices.shade.com.alibaba.fastjson.JSONObject;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.MeituanDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Configure;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgmeituanstore;
import com.norsavan.service.BillpayService;
import com.norsavan.service.CacheService;
import com.norsavan.service.GroupByService;
import com.norsavan.service.MobilePayService;
import com.norsavan.tuangou.main.TuanGouApi;
import com.norsavan.tuangou.model.TuanGouReq;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 
* @系统名称：點餐後台
* @模块名称：团购处理模块
* @功能名称：团购请求服务
* @功能描述：实现团购服务接口
 */
@Service
public class GroupByServiceImpl implements GroupByService {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private CacheService cacheService;
	@Autowired
	private MeituanDao meituanDao;
	@Autowired
	private MobilePayService mobilePayService;
	@Autowired
	private BillpayService billpayService;
	@Autowired
	private BilllistDao billlistDao;

	/**
	* @Title: groupBy 
	* @Description: 发起团购请求操作
	* @param bizContent
	* @param type 团购方式
	* @param method 接口名
	* @return Map<String,Object>
	 */
	@Override
	public Map<String, Object> groupBy(String bizContent, int type, String method) {
		Map<String, Object> resMap = null;
		// A fresh UUID per call; both the start and completion log lines carry it, so one request
		// can be followed through interleaved logs.
		String batch = IdUtil.randomUUID();
		// 封装团购请求参数
		JSONObject bizObj = JSON.parseObject(bizContent);
		// billno is read here because only the prepare branch below needs it, to link the saved
		// pre-pay row to a bill; bizObj is also kept for out_bill_no and couponcode.
		String billno = bizObj.getString("billno");
		bizObj.remove("billno");
		TuanGouReq tuanGouReq = getGroupByParam(bizContent, method);
		// Without store settings the caller gets code "1" and msg "Operationfailed", and no remote
		// call is made.
		if (Objects.isNull(tuanGouReq)) {
			resMap = new HashMap<>();
			resMap.put("code", "1");
			resMap.put("msg", "Operationfailed");
			return resMap;
		}
		// type is set after getGroupByParam because that method does not take it.
		tuanGouReq.setType(type);
		// 只记录业务参数，不记录令牌和密钥
		log.info("发起团购请求，批次[{}],请求类型[{}],参数[{}]", batch, method, bizContent);
		// Any API exception is logged with the batch id and rethrown as RuntimeException, so none
		// of the saving steps below run.
		try {
			resMap = TuanGouApi.tuanGouApi(tuanGouReq);

		} catch (Exception e) {
			log.info("团购请求请求完成,批次[{}],结果[{}]", batch, e.getMessage());
			throw new RuntimeException(e);
		}
		log.info("团购请求请求完成,批次[{}]]", batch);
		// 保存美团闪惠支付信息
		try {
			// Failures while saving transaction records are only logged, so the API result is
			// still returned and the pre-pay handling below still runs.
			savePaymentRecords(resMap);
		} catch (Exception e) {
			log.info("保存美团/闪惠业务交易记录失败", e);
		}

		// prepare: the response's "info" JSON supplies couponCode, used as both bizOrderNo and
		// finalOrderNo, and dealValue as the amount; fastjson's getDoubleValue yields 0 when
		// dealValue is absent.
		if ("mt.prepare".equals(method)) {
			JSONObject bizData = resMap.get("info") == null ? null
					: JSON.parseObject(resMap.get("info").toString());
			if (bizData != null) {
				log.info("团购验券准备保存支付方式信息开始：" + bizData.getString("couponCode"));
				Map<String, Object> saveMap = new HashMap<>();
				Billlist billlist = null;
				// billid is added only when billno was given and a bill with that number exists;
				// otherwise the pre-pay row is saved without it.
				if (!StringUtils.isEmpty(billno)) {
					billlist = billlistDao.getByBillno(billno);
					if (billlist != null) {
						saveMap.put("billid", billlist.getBillid());
					}
				}
				saveMap.put("uuid", IdUtil.randomUUID());
				saveMap.put("bizOrderNo", bizData.getString("couponCode"));
				saveMap.put("finalOrderNo", bizData.getString("couponCode"));
				saveMap.put("amount", bizData.getDoubleValue("dealValue"));
				saveMap.put("paytime", new Date());
				billpayService.savePrePayInfo(saveMap);
				log.info("团购验券准备保存支付方式信息结束：" + bizData.getString("couponCode"));
			}
		} else if ("mt.consume".equals(method)) {
			JSONObject bizData = resMap.get("info") == null ? null
					: JSON.parseObject(resMap.get("info").toString());
			if (bizData != null) {
				Map<String, Object> saveMap = new HashMap<>();
				Billlist billlist = null;
				if (!StringUtils.isEmpty(bizObj.getString("out_bill_no"))) {
					billlist = billlistDao.getByBillno(bizObj.getString("out_bill_no"));
					if (billlist != null) {
						saveMap.put("billid", billlist.getBillid());
					}
				}
				saveMap.put("couponCodes", bizData.getString("couponCodes"));
				saveMap.put("bizOrderNo", bizData.getString("couponCodes"));
				saveMap.put("finalOrderNo", bizData.getString("couponCodes"));
				saveMap.put("amount", bizData.getDoubleValue("dealValue"));
				saveMap.put("paytime", new Date());
				billpayService.savePrePayInfo(saveMap);
			}
		} else {
			// For every other method, only a cancel answered with code "0" deletes the pre-pay row
			// whose orderNo is the request's couponcode.
			if ("0".equals(resMap.get("code").toString()) && "mt.cancel".equals(method)) {
				Map<String, Object> delMap = new HashMap<>(1);
				delMap.put("orderNo", bizObj.getString("couponcode"));
				billpayService.delPrePayInfo(delMap);
			}
		}
		return resMap;
	}

	/**
	 * 
	 * @Title: savePaymentRecords 
	 * @Description: 保存美团闪惠支付信息
	 * @param resMap
	 */
	private void savePaymentRecords(Map<String, Object> resMap) {
		// Two response shapes are handled: with "info", a record is saved when its result is 0;
		// otherwise the nested data.data object is read, and a record is saved when refundStatus
		// or verifyStatus is 1. Every case saves with flag 1.
		if (resMap.get("info") != null) {
			com.alibaba.fastjson.JSONObject mtRes = com.alibaba.fastjson.JSONObject
					.parseObject(resMap.get("info").toString());
			if (mtRes.getIntValue("result") == 0) {
				mobilePayService.savePaymentRecords(resMap, 1);
			}
		} else if (resMap.get("data") != null) {
			com.alibaba.fastjson.JSONObject shRes = com.alibaba.fastjson.JSONObject
					.parseObject(resMap.get("data").toString());
			shRes = shRes.getJSONObject("data");
			if (shRes.getIntValue("refundStatus") == 1) {
				mobilePayService.savePaymentRecords(resMap, 1);
			} else if (shRes.getIntValue("verifyStatus") == 1) {
				mobilePayService.savePaymentRecords(resMap, 1);
			}
		}
	}

	/**
	 * 
	 * @Title: getGroupByParam 
	 * @Description: 组装团购请求参数
	 * @param bizContent
	 * @param method
	 * @return TuanGouReq
	 */
	TuanGouReq getGroupByParam(String bizContent, String method) {
		// The tokens come from the store record, ognid from the organization, and URL, secret and
		// developer id from the configuration; null is returned only when the store record is
		// missing.
		Organizations organizations = cacheService.getOrganizations();
		Configure configure = cacheService.getConfigure();
		Orgmeituanstore orgmeituanstore = meituanDao.get();

		if (Objects.isNull(orgmeituanstore)) {
			this.log.info("美团参数未设置，无法发起团购券核销业务");
			return null;
		}
		TuanGouReq tuanGouReq = new TuanGouReq();
		tuanGouReq.setToken(orgmeituanstore.getToken());
		tuanGouReq.setQbToken(orgmeituanstore.getQbtoken());
		tuanGouReq.setOgnid(String.valueOf(organizations.getOgnid()));
		tuanGouReq.setMethod(method);
		tuanGouReq.setBizContent(bizContent);
		tuanGouReq.setMTUrl(configure.getMeituanurl());
		tuanGouReq.setMtSecret(configure.getMeituansecret());
		tuanGouReq.setMtDeveloperID(configure.getMeituandeveloperid());

		return tuanGouReq;
	}

}
