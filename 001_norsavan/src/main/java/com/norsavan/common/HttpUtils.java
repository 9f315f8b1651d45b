package com.norsavan.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form posts to the gateway and the supply-chain API. The reply body is returned as text; any
 * failure is logged and yields an empty string, never null, so callers can test the result with
 * equals("") and retry.
 */
public class HttpUtils {

	private static Logger logger = LoggerFactory.getLogger(HttpUtils.class);

	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(10000).setConnectionRequestTimeout(1000).setSocketTimeout(30000).build();

	/**
	 * 表单提交（UTF-8），连接超时10秒，读取超时30秒；失败返回空字符串
	 */
	public static String post(String url, Map<String, String> parameters) {
		String result = "";
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setConfig(CONFIG);
			List<NameValuePair> formparams = new ArrayList<>();
			if (parameters != null) {
				for (Map.Entry<String, String> entry : parameters.entrySet()) {
					formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				if (response.getEntity() != null) {
					result = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
				}
			}
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
		}
		return result;
	}
}
