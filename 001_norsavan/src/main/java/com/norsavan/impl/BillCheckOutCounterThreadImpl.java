/*
 * Sends a bill's id, pay time and organisation as JSON to a remote endpoint, retrying up to three
 * times until the reply reports success. Its log text describes the request as deleting the cloud
 * copy of a bill whose checkout was reversed.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CounterBillInfo;
import com.norsavan.service.BillCheckOutCounterThreadService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BillCheckOutCounterThreadImpl implements BillCheckOutCounterThreadService {
	private static final Logger logger = LoggerFactory.getLogger(BillCheckOutCounterThreadImpl.class);

	@Override
	public void billCheckOutCounterThread(String billid, String paytime, String webAdd, int ognid, String ognno) {
		CounterBillInfo counterBillInfo = new CounterBillInfo();
		counterBillInfo.setBillid(billid);
		counterBillInfo.setOgnid(ognid);
		counterBillInfo.setPaytime(paytime);
		counterBillInfo.setOgnno(ognno);
		// webAdd must end with a slash, since the path is appended to it directly.
		String url = webAdd+"data/uploadCheckOutCounter.do";
		String postStr = "";
		ObjectMapper mapper = new ObjectMapper();
		try {
			postStr = mapper.writeValueAsString(counterBillInfo);
		} catch (JsonProcessingException e) {
			// If serialization fails, nothing is sent.
			logger.info(e.getMessage(), e);
			return;
		}
		String result = null;
		Map<String,Object> map = new HashMap<String,Object>();
		for (int i = 0; i < 3; i++) {
			logger.info("反结账单id"+billid+"删除云端数据请求第"+(i+1)+"次-->"+url);
			logger.info(postStr);
			result = HttpClientUtils.toPost(url, postStr);
			logger.info("result======"+result);
			if(result != null) {
	        	try {
					map = (Map<String,Object>)mapper.readValue(result,map.getClass());
					// Success needs the reply's code to be the string "0"; any other reply, a null
					// result or an unreadable body leads to the next attempt, and after three
					// failures the method returns without raising.
					if (map.get("code").equals("0")) {
						logger.info("反结账单"+billid+"-->云端删除成功");
						i=3;
						break;
					}
				} catch (IOException e) {
				}
			}
		}
	}

}
