/*
 * Reacts to the business-day-end event. For a manual day end that carries a request map, it looks
 * up the chosen special-event settings and posts their numbers and names, with organization ids
 * and a date, to the web service. Any failure in that upload is logged rather than propagated.
 * Then, for every event, it posts a signed "online" call to compare.do and asks DataToCloudService
 * to summarize unchecked data.
 */
package com.norsavan.listener;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.SpecialEventsSettingDao;
import com.norsavan.event.BusinessDayEndEvent;
import com.norsavan.model.Organizations;
import com.norsavan.model.SpecialEventsSetting;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class BusinessDayEndListener {
	private final Logger logger = LoggerFactory.getLogger(BusinessDayEndListener.class);
	@Autowired
	private SpecialEventsSettingDao specialEventsSettingDao;
	@Autowired
	private CarryOverDateService carryOverDateService;
	@Autowired
	private DataToCloudService dataToCloudService;
	@Autowired
	private CacheService cacheService;

	/**
	 * Runs on the executor named "asyncTask", so the publisher of the event does not wait for the
	 * HTTP calls below.
	 */
	@Async(value = "asyncTask")
    @EventListener
	public void handleEndBusiness(BusinessDayEndEvent event){
		logger.info("handleEndBusiness >> begin");
		//手动日结
		if(!event.isAuto() && event.getReq() != null){
			//上传特殊事件到云web
			try {
				uploadSpecialEvents(event.getReq());
			} catch (Exception e) {
				logger.error("上传特殊事件失败",e);
			}
		}
		logger.info("handleEndBusiness >> end");
		// The sign is computed from the map while it holds only these four entries, and is then
		// added as a fifth.
		Map<String, String> m = new HashMap<>();
		m.put("method", "online");
		m.put("bizContent", "{}");
		m.put("timeStamp", String.valueOf(System.currentTimeMillis()));
		m.put("version", "1.0");
		String sign = SignUtil.getSign(m);
		m.put("sign", sign);
		logger.info("手动日结触发未结订单数据上传执行结果："+ HttpClientUtils.toPost(PathUtil.getPZAPIUrl() + "compare.do", m));
		dataToCloudService.summaryUncheck();
		logger.info("手动日结触发未结订单数据上传");
	}
	@NotTransactional
	private void uploadSpecialEvents(Map<String, Object> reqMap) {
		// Expects a comma-separated list of numbers, such as "3,5,3", in the request map.
		String specialeventsNos = (String) reqMap.get("specialeventsNos");
		if(StrUtil.isNotEmpty(specialeventsNos)){
			logger.info("---uploadSpecialEvents---specialeventsNos:{}",specialeventsNos);
			String[] nos = specialeventsNos.split(",");
			//查询特殊事件配置
			Set<Integer> noSet = new HashSet<>(nos.length);
			for (String no : nos) {
				noSet.add(NumberUtil.parseInt(no));
			}
			List<SpecialEventsSetting> settingList = specialEventsSettingDao.listByNos(noSet);
			if(CollUtil.isNotEmpty(settingList)){
				logger.info("---uploadSpecialEvents---specialeventssettingList size:{}",settingList.size());
				StringBuilder noBuilder = new StringBuilder();
				StringBuilder nameBuilder = new StringBuilder();
				for (SpecialEventsSetting item : settingList) {
					noBuilder.append(item.getSpecialeventsNo()).append(",");
					nameBuilder.append(item.getSpecialeventsName()).append("、");
				}
				// Removes the trailing separator from each builder, e.g. "3,5," becomes "3,5". The
				// list is non-empty here, so both builders hold at least one character.
				noBuilder.deleteCharAt(noBuilder.length() - 1);
				nameBuilder.deleteCharAt(nameBuilder.length() - 1);
				String uploadNos = noBuilder.toString();
				String uploadNames = nameBuilder.toString();
				//组织上传参数
				Organizations organizations = cacheService.getOrganizations();
				int ognId = organizations.getOgnid();
				int omsId = organizations.getOmsid();
				String paydate = carryOverDateService.getDate(2);
				logger.info("---uploadSpecialEvents---toUpload nos:{} names:{}",uploadNos,uploadNames);
				uploadSpecialEventsApi(uploadNos,uploadNames,ognId,omsId,paydate);
			}else{
				logger.info("---uploadSpecialEvents---specialeventssettingList size:0");
			}
		}
	}

	/**
	 * Sends JSON with ognid, omsid, paydate, contentid (the joined numbers) and content (the
	 * joined names) to data/ognEvent.do under the web URL.
	 */
	private void uploadSpecialEventsApi(String uploadNos,String uploadNames,int ognId, int omsId, String paydate) {
		String url = PathUtil.getWebUrl();
		String endpoint = url + "data/ognEvent.do";
		HttpRequest post = HttpUtil.createPost(endpoint);
		post.contentType("application/json");
		post.charset(StandardCharsets.UTF_8);
		Map<String, Object> body = new HashMap<>();
		body.put("ognid", ognId);
		body.put("paydate", paydate);
		body.put("content", uploadNames);
		body.put("contentid", uploadNos);
		body.put("omsid", omsId);
		String json = JSON.toJSONString(body);
		post.body(json);
		HttpResponse resp = post.execute();
		// A non-success status only produces this log line with the request and response bodies,
		// and no exception is raised. A successful response is not logged.
		if (!resp.isOk()) {
			logger.info("---uploadSpecialEventsApi--- req:{} res:{}",json,resp.body());
		}
	}
}
