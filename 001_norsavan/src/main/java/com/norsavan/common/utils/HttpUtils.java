package com.norsavan.common.utils;

import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON posts to the ECO order service and the KDS/PMS boxes. The reply body is returned as text
 * whatever the HTTP status; a failure (bad address, no connection, timeout) is logged and yields
 * null.
 */
public class HttpUtils {

	private static Logger logger = LoggerFactory.getLogger(HttpUtils.class);

	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(10000).setConnectionRequestTimeout(1000).setSocketTimeout(30000).build();

	/**
	 * 以application/json提交json（UTF-8），headers可为null；连接超时10秒，读取超时30秒，失败返回null
	 */
	public static String httpPostJson(String url, String json, Map<String, String> headers) {
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setConfig(CONFIG);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					httpPost.addHeader(header.getKey(), header.getValue());
				}
			}
			StringEntity entity = new StringEntity(json == null ? "" : json, Consts.UTF_8);
			entity.setContentType("application/json;charset=UTF-8");
			httpPost.setEntity(entity);
			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				if (response.getEntity() == null) {
					return null;
				}
				return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
			}
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
			return null;
		}
	}
}
