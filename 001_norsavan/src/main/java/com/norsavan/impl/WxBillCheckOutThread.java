package com.norsavan.impl;

import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts updateWxBillPayStatus for one bill to the remote endpoint. Failures are only logged.
 */
public class WxBillCheckOutThread implements Runnable{

	private  Logger logger = LoggerFactory.getLogger(WxBillCheckOutThread.class);

	private String posno;

	private String billid;

	public WxBillCheckOutThread(String posno, String billid) {
		this.posno = posno;
		this.billid = billid;
	}

	@Override
	public void run() {
		String url = ConfUtil.getString("wxdc.bill-api.url", "http://127.0.0.1:18084/norsavan-web/wx/wxBillApi.do");
		logger.info("访问微信数据-->"+url);
		String code = "";
		int i = 0;
		Map<String,String> reqMap = new HashMap<>();
		reqMap.put("method","updateWxBillPayStatus");
		reqMap.put("posNo",posno);
		// bizContent is built by string concatenation. For billid "ab12" it is {billid:"ab12"}, with
		// the key unquoted.
		reqMap.put("bizContent","{billid:\"" + billid + "\"}");
		try {
			// one attempt plus up to three retries while the response is empty
			while (true){
				code = HttpUtils.post(url,reqMap);
				if(!code.equals("") || i == 3){
					break;
				}
				i++;
			}

			logger.info("返回值-->"+code);
			// An empty final response means every attempt returned nothing.
			logger.info((code != null && !code.equals("")) ? "-->云数据已转移至正式表"  : "账单" + billid + "-->云数据未清除");
		}catch (Exception e){
			logger.info("账单" + billid + "-->访问异常");
			logger.info(e.getMessage(), e);
		}
	}
}
