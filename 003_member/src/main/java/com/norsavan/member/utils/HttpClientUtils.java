/*
 * Sends form-encoded POST requests and returns the response body as a string. post picks its
 * client by the url scheme. For https it uses getHttpsClient, which builds a pooled client with
 * the shared timeouts and a retry handler; otherwise it uses getHttpClient, a plain client with
 * the same timeouts. httpPost always uses getHttpClient. Each call builds a new client and closes
 * it in finally, so no client or pool lasts between calls. Both senders log any exception and
 * return null instead of throwing it.
 */
package com.norsavan.member.utils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpClientUtils {

	//获取连接的最大等待时间  
	private static final int connectionRequestTimeout = 30000;
	//连接超时时间  
	private static final int connectTimeout = 60000;
	//socket通信时间  
	private static final int socketTimeout = 30000;
	//设置HttpClients中，连接池最大并发连接数  
	private static final int maxTotal = 200;
	//单路由最大并发数  
	private static final int defaultMaxtPerRoute = 100;

	private static Logger log = Logger.getLogger(HttpClientUtils.class);

	/**
	 * 发送post请求
	 */
	public static String post(String url,Map<String,String> parameters){
		// Declared before the try so that finally can close the client even when building the
		// request fails.
		HttpPost httpPost = null;
		String result = null;
		HttpClient httpsClient = null;
		try {
			// The choice is made by the url scheme. Only the pooled client from
			// getHttpsClient has the pool limits below.
			if(url.regionMatches(true, 0, "https:", 0, 6)){
				 httpsClient =  getHttpsClient();
			}else{
				 httpsClient =  getHttpClient();
			}
			httpPost = new HttpPost(url);//创建httpPost     
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field; a null parameters map throws here, and the
			// catch turns that into a null result.
			Set<Map.Entry<String, String>> keySet = parameters.entrySet();
			for(Iterator<Map.Entry<String,String>> it = keySet.iterator();it.hasNext();){
				Map.Entry<String,String> key = it.next();
				formparams.add(new BasicNameValuePair(key.getKey(), key.getValue()));
			}
			// Values are URL-encoded as UTF-8 in the body, so {"a":"x y"} is sent as a=x+y.
			httpPost.setEntity(new UrlEncodedFormEntity(formparams,Consts.UTF_8));

			HttpResponse response = httpsClient.execute(httpPost);
			// The status code is not checked, so the body of an error response is returned the
			// same way as a success body; EntityUtils decodes it with the Content-Type charset,
			// falling back to ISO-8859-1.
			result= EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			// This also covers a failed client build: if getHttpsClient returned null, execute
			// throws NullPointerException and result stays null.
			log.error("请求失败",e);
		} finally {
			// instanceof is false for null, so close is skipped when no client was built.
			if (httpsClient instanceof CloseableHttpClient) {
				try {
					((CloseableHttpClient) httpsClient).close();
				} catch (IOException e) {
					log.error("", e);
				}
			}
		}
		return result;

	}

	/**
	 * 获得https 请求
	 */
	public static HttpClient getHttpsClient() throws Exception {
		// Stays null if one of the three caught exceptions occurs, and that null is what gets
		// returned.
		CloseableHttpClient httpClient = null;
		try {
			//使用系统默认的信任证书处理https请求  
			SSLContext sslcontext = SSLContexts.custom().loadTrustMaterial((KeyStore) null, null).build();
			// Only the https scheme is registered, which matches post handing this client https
			// urls alone.
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("https", new SSLConnectionSocketFactory(sslcontext)).build();
			PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
					socketFactoryRegistry);
			// 创建自定义的httpclient对象  
			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(connectionRequestTimeout)
					.setConnectTimeout(connectTimeout)
					.setSocketTimeout(socketTimeout)
					.build();
			// Caps connections at 100 per route and 200 overall.
			connManager.setDefaultMaxPerRoute(defaultMaxtPerRoute);
			//设置HttpClients中，连接池最大并发连接数  
			connManager.setMaxTotal(maxTotal);
			httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig)
					.setConnectionManager(connManager).setRetryHandler(new HttpRequestRetryHandler() {
						//请求重试	
						public boolean retryRequest(IOException exception,
								int exceptionCount, HttpContext context) {
							// exceptionCount counts failed attempts from 1, so the first failure
							// may be retried and the second ends it: at most one retry.
							if (exceptionCount >= 2) {
								return false;
							}
							// Only these two exception types are retried; timeouts and other
							// IOExceptions fail at once.
							if (exception instanceof NoHttpResponseException) {
								return true;
							}
							if (exception instanceof ClientProtocolException) {
								return true;
							}
							return false;
						}
					}).build();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return httpClient;
	}
	/**
	 * post提交
	 */
	public static String httpPost(String url,Map<String,String> parameters){
		CloseableHttpClient httpClient = getHttpClient();
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(url);//创建httpPost     
			// Null parameters send a POST with no body instead of failing.
			if(parameters != null){
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				Set<Map.Entry<String, String>> keySet = parameters.entrySet();
				for(Iterator<Map.Entry<String,String>> it = keySet.iterator();it.hasNext();){
					Map.Entry<String,String> key = it.next();
					formparams.add(new BasicNameValuePair(key.getKey(), key.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(formparams,Consts.UTF_8));
			}
			HttpResponse response = httpClient.execute(httpPost);
			result= EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			log.error("",e);
		}finally{
			try {
				// The client is closed after every call, whether or not the request succeeded.
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * 自定义httpclient
	 */
	public static CloseableHttpClient getHttpClient(){
		// Uses the same timeouts as the https client, in milliseconds: 30 s to get a connection,
		// 60 s to connect and 30 s of inactivity while reading.
		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(connectionRequestTimeout)
				.setConnectTimeout(connectTimeout)
				.setSocketTimeout(socketTimeout)
				.build();
		// No custom connection manager or retry handler is set, so the library defaults apply.
		CloseableHttpClient httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
		return httpClient;
	}
}
