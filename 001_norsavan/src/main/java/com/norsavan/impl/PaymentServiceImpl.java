/*
 * Serves the payment-method lists a store offers and the per-type percentage settings. getByOgnid
 * takes the cached organization and mobile-payment settings, queries the matching payment methods,
 * then adjusts the list in place. Names are translated when multilingual mode is on, pmid 9 and 10
 * are folded into 1 and 2 when no type filter is given, and tipping flags are cleared when tipping
 * is switched off. Every lookup reports code "0", with msg as a single-key map.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.PaymenttypePercentBean;
import com.norsavan.dao.PaymentDao;
import com.norsavan.model.MobilePayment;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.PaymentExtends;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentServiceImpl implements PaymentService {

	private static Logger logger = LoggerFactory.getLogger(PaymentServiceImpl.class);
	
	@Autowired
	private PaymentDao paymentDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private LanguageDicService languageDicService;

	@Override
	public Map<String, Object> getPaymentByPmid(Map<String, Object> reqMap) {
		// A missing pmid becomes 0; the reply is still success, with a list of zero or one
		// Payment.
		int pmid = reqMap.get("pmid") != null ?Integer.parseInt(reqMap.get("pmid").toString()):0;
		Map<String,Object> resultMap = new HashMap<>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		List<Payment> payments = new ArrayList<>();
		Payment payment = paymentDao.get(pmid);
		if(payment != null){
			payments.add(payment);
		}
		resultMap.put("list", payments);
		return resultMap;
	}

	@Override
	public Map<String, Object> getByOgnid(Map<String, Object> reqMap) {
		Map<String, Object> resMap = new HashMap<>();
		String type = null;
		if(reqMap != null && reqMap.get("type") != null){
			type = reqMap.get("type").toString();
		}
		Organizations organizations = cacheService.getOrganizations();
		// A missing cached organization is not an error: the caller gets success with an empty
		// list.
		if(organizations == null){
			resMap.put("code", "0");
			resMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
			resMap.put("list", new ArrayList<>());
			return resMap;
		}

		MobilePayment mobilePayment = cacheService.getMobilePayments();
        //同一次查询的日志以uuid关联
        String uuid = UUID.randomUUID().toString();
        logger.info(uuid + "获取支付方式入参：type:"+type+", isotherpay:"+ (mobilePayment == null? 0: mobilePayment.getIsotherpay())+", automaticcheckout:"+organizations.getAutomaticcheckout()+", automaticpayment:"+organizations.getAutomaticpayment());
		// A missing mobile-payment record is passed to the query as isotherpay 0.
		List<PaymentExtends> list = paymentDao.getByOgnid(organizations.getOgnid(), type, mobilePayment == null? 0: mobilePayment.getIsotherpay(), organizations.getAutomaticcheckout(), organizations.getAutomaticpayment());
		boolean exists = false;
		// Only logs whether pmid 1 appears in the result, tagged with the per-call uuid; the list
		// itself is not changed.
		for (PaymentExtends paymentExtends : list) {
			if(paymentExtends.getPmid() == 1){
                logger.info(uuid + "获取支付方式结果：" + JSONObject.toJSONString(paymentExtends));
				exists = true;
				break;
			}
		}
		if(!exists){
            logger.info(uuid + "获取支付方式结果：门店没有支付宝");
		}
        // Translation runs before the renumbering below, so names are looked up with the original
        // pmid values such as 9 and 10.
        paymentNameTranslate(list);
		//支付方式编号统一：9转为1，10转为2
		if(type == null) {
			list.stream().filter(i -> i.getPmid() == 9 || i.getPmid() == 10).forEach(item -> {
				if (item.getPmid() == 9) {
					item.setPmid(1);
				} else if (item.getPmid() == 10) {
					item.setPmid(2);
				}
			});
		}
		//小费开关控制
        if(cacheService.getConfigure() != null && cacheService.getConfigure().getTipping() == 0){
            // Turns every istipping of 1 into 0 when the store configuration has tipping set to 0;
            // a null configuration leaves the flags as the query returned them.
            list.stream().filter(i -> i.getIstipping() == 1).forEach(item->item.setIstipping(0));
        }
		resMap.put("code", "0");
		resMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		resMap.put("list", list);
		return resMap;
	}

    /**
     * 支付方式名称多语言处理
     * @param list  支付方式列表
     */
    private void paymentNameTranslate(List<PaymentExtends> list){
        if(cacheService.getConfigure() != null && cacheService.getConfigure().getMultilingual() == 1){
            list.forEach(i->{
                i.setPmname(languageDicService.baseDataTranslate("payment", i.getPmid(), i.getPmname()));
            });
        }
    }

	@Override
	public List<Map<String, Object>> getPaymenttypePercent() {
		return paymentDao.getPaymenttypePercent();
	}

	@Override
	@Transactional
	public int addPaymenttypePercent(List<PaymenttypePercentBean> reqList) {
		int result = 0;
		// Runs inside one transaction. The result counts update calls, not affected rows, so it
		// always equals the list size; three beans return 3 whatever each update changed.
		for (PaymenttypePercentBean ppb : reqList) {
			paymentDao.updatePaymenttypePercent(ppb);
			result++;
		}
		return result;
	}
}
