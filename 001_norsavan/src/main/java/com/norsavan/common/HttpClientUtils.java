/*
 * Wraps Apache HttpClient for outbound form and JSON POSTs and GETs, returning the response body
 * as text. The public overloads differ mostly in timeouts and retry counts and funnel into
 * formPost or jsonPost, which build the request, attach a per-request config from config, and hand
 * it to execute; execute reads the body and closes the response, and close shuts the client in a
 * finally block. Only post uses the pooled, retrying client from suitChannels, while
 * postMapForEach and postJsonWithTimeout add their own resend loops on top. getLocalIp is a
 * separate helper that inspects the machine's network interfaces.
 */
package com.norsavan.common;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP helpers for the calls to the head office, the order platform and the other outside servers.
 * Every helper builds its own client and closes it before returning (suitChannels hands a new
 * client to its caller, who closes it). Form posts send the map as UTF-8 form fields, JSON posts
 * send the text as application/json. Unless a method says otherwise, a failure is logged and
 * yields null. Timeouts are in milliseconds.
 */
public class HttpClientUtils {

	/**
	 * Request failures are logged at info level in the helpers below, except in post, which logs
	 * at error.
	 */
	private static Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

	//获取连接的最大等待时间
	private static final int connectionRequestTimeout = 30000;
	//连接超时时间
	private static final int connectTimeout = 60000;
	//socket通信时间
	private static final int socketTimeout = 30000;
	//连接池最大并发连接数
	private static final int maxTotal = 200;
	//单路由最大并发数
	private static final int defaultMaxPerRoute = 100;

	/**
	 * 表单提交，连接和读取超时30秒，失败返回null
	 */
	public static String toPost(String url, Map<String, String> parameters) {
		// Example: toPost(url, map) reaches config(30000, 30000), so connect and read are each
		// capped at 30 s while the pool wait stays at the 1 s fixed in config.
		return formPost(url, parameters, 30000, 30000);
	}

	/**
	 * 表单提交，timeout为连接和读取的超时时间（毫秒），失败返回null
	 */
	public static String toPost(String url, Map<String, String> parameters, int timeout) {
		// One value serves as both limits: toPost(url, map, 5000) allows 5 s to connect and 5 s to
		// read.
		return formPost(url, parameters, timeout, timeout);
	}

	/**
	 * JSON提交（钉钉机器人等），连接和读取超时10秒，失败返回null
	 */
	public static String toPost(String url, String json) {
		return jsonPost(url, json, 10000, 10000);
	}

	/**
	 * JSON提交，用于向云端上传数据，连接超时30秒，读取超时60秒，失败返回null
	 */
	public static String toHttpPost(String url, String json) {
		return jsonPost(url, json, 30000, 60000);
	}

	/**
	 * 表单提交，连接超时60秒，读取超时30秒；超时或其他失败返回null
	 */
	public static String httpPost(String url, Map<String, String> parameters) {
		// Uses the class constants, so changing connectTimeout or socketTimeout also changes the
		// defaults of the client built by suitChannels.
		return formPost(url, parameters, connectTimeout, socketTimeout);
	}

	/**
	 * 表单提交，http和https都可用；无响应时重试一次，失败返回null
	 */
	public static String post(String url, Map<String, String> parameters) {
		String result = null;
		// No per-request config is set here, so the pooled client's 30/60/30 s defaults and its
		// retry handler apply.
		CloseableHttpClient httpClient = suitChannels();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(toPairs(parameters), Consts.UTF_8));
			result = execute(httpClient, httpPost);
		} catch (Exception e) {
			logger.error("请求失败", e);
		} finally {
			// Runs even when execute throws, so the connection manager and its connections are
			// shut down on every path.
			close(httpClient);
		}
		return result;
	}

	/**
	 * 表单提交，最多提交times次，直到取得非空的返回值；每次的连接和读取超时为timeout毫秒。
	 * 全部失败返回null
	 */
	public static String postMapForEach(String url, Map<String, String> parameters, int timeout, int times) {
		String result = null;
		// A times of zero or less skips the loop and returns null without sending anything.
		// Example: with times 3, if the first two attempts give null or empty and the third gives
		// "ok", two info lines are logged and "ok" is returned.
		for (int i = 1; i <= times; i++) {
			result = formPost(url, parameters, timeout, timeout);
			// An empty body counts as a failure just like null, so a server that answers with no
			// content is asked again.
			if (result != null && !"".equals(result)) {
				return result;
			}
			logger.info("http请求第{}次失败，url:{}", i, url);
		}
		return null;
	}

	/**
	 * 表单提交，关闭响应后返回内容，连接和读取超时30秒，失败返回null
	 */
	public static String closeablePost(String url, Map<String, String> parameters) {
		return formPost(url, parameters, 30000, 30000);
	}

	/**
	 * JSON提交，关闭响应后返回内容，连接和读取超时10秒，失败返回null
	 */
	public static String toCloseablePost(String url, String json) {
		return jsonPost(url, json, 10000, 10000);
	}

	/**
	 * 营业日数据比对的JSON提交，连接超时30秒，读取超时60秒，失败返回null
	 */
	public static String endDatePost(String url, String json) {
		return jsonPost(url, json, 30000, 60000);
	}

	/**
	 * https的JSON提交（使用系统信任的证书），连接和读取超时10秒，失败返回null
	 */
	public static String sendHttpsPost(String url, String json) {
		return jsonPost(url, json, 10000, 10000);
	}

	/**
	 * JSON提交，最多提交times次，请求失败（超时、网络异常）或没有返回内容时再次提交；timeout为每次的连接和
	 * 读取超时（毫秒），billNo只用于日志。全部失败返回null
	 */
	public static String postJsonWithTimeout(String url, String json, int timeout, int times, String billNo) {
		// Each attempt builds a fresh client through jsonPost, so nothing is reused between
		// attempts; with timeout 5000, each attempt may spend up to 5 s connecting plus 5 s
		// reading.
		for (int i = 1; i <= times; i++) {
			String result = jsonPost(url, json, timeout, timeout);
			if (result != null && !"".equals(result)) {
				return result;
			}
			logger.info("订单[{}]第{}次请求失败", billNo, i);
		}
		return null;
	}

	/**
	 * GET请求，timeOut为连接和读取超时（毫秒），失败返回null
	 */
	public static String toGet(String url, int timeOut) {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setConfig(config(timeOut, timeOut));
			return execute(httpClient, httpGet);
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
			return null;
		} finally {
			close(httpClient);
		}
	}

	/**
	 * 带请求头的GET请求，连接超时10秒，读取超时30秒，失败返回null
	 */
	public static String toGet(String url, Map<String, String> headers) {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setConfig(config(10000, 30000));
			// A null map sends the request without extra headers.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					httpGet.addHeader(header.getKey(), header.getValue());
				}
			}
			return execute(httpClient, httpGet);
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
			return null;
		} finally {
			close(httpClient);
		}
	}

	/**
	 * GET请求，连接和读取超时10秒；失败时抛出异常，由调用方处理
	 */
	public static String httpGet(String url) throws IOException {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		// There is no catch, so an IOException from execute reaches the caller, but the finally
		// closes the client first.
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.setConfig(config(10000, 10000));
			return execute(httpClient, httpGet);
		} finally {
			close(httpClient);
		}
	}

	/**
	 * 返回一个同时支持http和https的新客户端（https使用系统信任的证书），由调用方关闭。
	 * 默认超时：取连接30秒，连接60秒，读取30秒；无响应时重试一次
	 */
	public static CloseableHttpClient suitChannels() {
		// Both schemes are registered so the pooled manager can open plain and TLS connections;
		// the https factory uses the JVM's default SSL context.
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", SSLConnectionSocketFactory.getSocketFactory()).build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		// Allows up to 200 connections in total and 100 per host:port route; these limits only
		// matter while the caller keeps reusing the returned client.
		connManager.setMaxTotal(maxTotal);
		connManager.setDefaultMaxPerRoute(defaultMaxPerRoute);
		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(connectionRequestTimeout)
				.setConnectTimeout(connectTimeout)
				.setSocketTimeout(socketTimeout)
				.build();
		return HttpClients.custom().setDefaultRequestConfig(requestConfig).setConnectionManager(connManager)
				.setRetryHandler((exception, executionCount, context) -> {
					// 第一次失败时count为1，只对无响应和协议异常重试一次
					if (executionCount >= 2) {
						// If the retry fails as well, the count reaches 2 here, capping the
						// request at two attempts.
						return false;
					}
					// Any other IOException, such as a socket timeout or a refused connection,
					// returns false and is not retried.
					return exception instanceof NoHttpResponseException || exception instanceof ClientProtocolException;
				}).build();
	}

	/**
	 * 本机的IPv4地址：优先取第一个非回环的网卡地址，没有时取本机名对应的地址，失败返回127.0.0.1
	 */
	public static String getLocalIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when no interfaces are found; the null check
			// then falls through to the getLocalHost fallback.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Down, loopback and virtual sub-interfaces are skipped. The first IPv4 address in
				// the order the OS enumerates them is returned, so a host with several network
				// cards may report any one of them.
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
			// Reached only when no usable interface has an IPv4 address; an UnknownHostException
			// here falls into the catch and yields 127.0.0.1.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			logger.info("获取本机IP失败", e);
			return "127.0.0.1";
		}
	}

	/**
	 * 表单提交，失败返回null
	 */
	private static String formPost(String url, Map<String, String> parameters, int connect, int socket) {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost httpPost = new HttpPost(url);
			// 参数为null时发送无内容的POST
			if (parameters != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(toPairs(parameters), Consts.UTF_8));
			}
			httpPost.setConfig(config(connect, socket));
			return execute(httpClient, httpPost);
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
			return null;
		} finally {
			close(httpClient);
		}
	}

	/**
	 * JSON提交，失败返回null
	 */
	private static String jsonPost(String url, String json, int connect, int socket) {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost httpPost = new HttpPost(url);
			// A null json makes the StringEntity constructor throw IllegalArgumentException, which
			// the catch below turns into null.
			httpPost.setEntity(jsonEntity(json));
			httpPost.setConfig(config(connect, socket));
			return execute(httpClient, httpPost);
		} catch (Exception e) {
			logger.info("http请求异常：" + url, e);
			return null;
		} finally {
			close(httpClient);
		}
	}

	/**
	 * 执行请求并以UTF-8读取响应内容（响应声明了字符集时用声明的字符集），读完后关闭响应
	 */
	private static String execute(CloseableHttpClient httpClient, HttpRequestBase request) throws IOException {
		// try-with-resources closes the response and releases its connection even when reading the
		// body fails; the body is returned whatever the status code.
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			if (response.getEntity() == null) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		}
	}

	private static StringEntity jsonEntity(String json) {
		StringEntity stringEntity = new StringEntity(json, Consts.UTF_8);
		// Replaces the text/plain type that the constructor sets, so the body goes out as
		// application/json in UTF-8.
		stringEntity.setContentType("application/json;charset=UTF-8");
		return stringEntity;
	}

	/**
	 * The pool wait is fixed at 1000 ms for every caller, and only the connect and read limits
	 * vary. Example: config(10000, 30000) from the header GET allows 1 s to lease a connection, 10
	 * s to connect and 30 s to read.
	 */
	private static RequestConfig config(int connect, int socket) {
		return RequestConfig.custom().setConnectTimeout(connect)
				.setConnectionRequestTimeout(1000)
				.setSocketTimeout(socket).build();
	}

	/**
	 * The encoded body keeps the map's iteration order, and a null value is encoded as the bare
	 * name.
	 */
	private static List<NameValuePair> toPairs(Map<String, String> parameters) {
		List<NameValuePair> formparams = new ArrayList<>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return formparams;
	}

	private static void close(CloseableHttpClient httpClient) {
		try {
			if (httpClient != null) {
				// Close failures are only logged, so they never replace the result or the
				// exception of the request that already ran.
				httpClient.close();
			}
		} catch (IOException e) {
			logger.info(e.getMessage(), e);
		}
	}
}
