/*
 * Data files go through uploadData, which puts the text into the order bucket and returns the
 * path, type and MD5 of the content. The caller then passes that path and type to sendMsg, which
 * names the same bucket, so the order centre fetches from where the file was written. Sold-out
 * data moves both ways in the sold-out bucket: the POS pushes each change with uploadSoldoutJson,
 * and pullSoldout fetches the head-office list only when its eTag has moved. Each method builds
 * its client inside a try and shuts it down in finally, whether the call succeeded or failed.
 */
package com.norsavan.common;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSErrorCode;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;

/**
 * OSS exchange with the OMP head office: order and non-order data JSON, sold-out changes and
 * report files, plus the notice that tells the order centre a data file is waiting. The endpoint
 * and credentials are the omp.oss.* settings read through ConfUtil on every call; each call opens
 * its own client and shuts it down. Objects are laid out under
 * {merchantId}/{brandId}/{ognId}/. Failures are logged; uploads then return null.
 */
public class OSSUtil {

	private static final Logger logger = LoggerFactory.getLogger(OSSUtil.class);

	/** 订单数据 */
	private static final String TYPE_ORDER = "1";
	/** 非订单数据 */
	private static final String TYPE_NONE_ORDER = "2";

	/**
	 * 上传订单数据，路径 {商户}/{品牌}/{门店}/order/{营业日}/{订单id}.json。
	 * 成功返回 ossPath、type（1）、encryptedValue（内容的MD5），失败返回null
	 */
	public static Map<String, String> uploadOrderJson(String merchantId, String brandId, String ognId, String bizId, String saleDate, String payload) {
		// A null or empty bizId gets a random name, so the upload still has a unique path; with
		// bizId "A1" and saleDate "D" the object is m1/b1/o1/order/D/A1.json, and a second upload
		// of that order lands on the same path.
		String name = (bizId == null || "".equals(bizId)) ? UUID.randomUUID().toString() : bizId;
		String ossPath = basePath(merchantId, brandId, ognId) + "order/" + saleDate + "/" + name + ".json";
		return uploadData(ossPath, TYPE_ORDER, payload);
	}

	/**
	 * 上传非订单数据，路径 {商户}/{品牌}/{门店}/data/{日期}/{uuid}.json。
	 * 成功返回 ossPath、type（2）、encryptedValue（内容的MD5），失败返回null
	 */
	public static Map<String, String> uploadNoneOrderJson(String merchantId, String brandId, String ognId, String date, String postStr) {
		// A fresh UUID every time, so two uploads never share a path even with equal content.
		String ossPath = basePath(merchantId, brandId, ognId) + "data/" + date + "/" + UUID.randomUUID() + ".json";
		return uploadData(ossPath, TYPE_NONE_ORDER, postStr);
	}

	/**
	 * 通知订单中心拉取OSS上的数据文件（JSON提交到订单中心 order/ossNotify）。
	 * 返回 url、params（提交的JSON）、result（订单中心的返回，无返回时为null）。
	 * msgId 为本次通知的编号，为空时生成一个
	 */
	public static Map<String, String> sendMsg(String merchantId, String brandId, String ognId, String ossPath, String type, String msgId) {
		String url = PathUtil.getPZOrderPlatformUrl() + "order/ossNotify";
		// The ordered JSONObject keeps the fields in insertion order, so the body text and the
		// logged parameters read msgId, merchantId, brandId and so on.
		JSONObject params = new JSONObject(true);
		params.put("msgId", (msgId == null || "".equals(msgId)) ? UUID.randomUUID().toString() : msgId);
		params.put("merchantId", merchantId);
		params.put("brandId", brandId);
		params.put("ognId", ognId);
		params.put("bucket", dataBucket());
		params.put("ossPath", ossPath);
		params.put("type", type);
		String body = params.toJSONString();
		logger.info("通知订单中心拉取OSS数据，url:{}，参数:{}", url, body);
		String result = HttpClientUtils.toHttpPost(url, body);
		logger.info("通知订单中心拉取OSS数据，返回:{}", result);
		Map<String, String> resMap = new HashMap<>();
		resMap.put("url", url);
		resMap.put("params", body);
		resMap.put("result", result);
		return resMap;
	}

	/**
	 * 上传一条沽清变更，路径 {商户}/{品牌}/{门店}/soldout/pos/{沽清记录id}_{毫秒}.json
	 */
	public static void uploadSoldoutJson(String merchantId, String brandId, String ognId, JSONObject soldout) {
		// The millisecond suffix gives each change to the same sold-out record its own object; a
		// missing fdi_soldout_logid becomes the text "null" in the path.
		String ossPath = basePath(merchantId, brandId, ognId) + "soldout/pos/" + soldout.get("fdi_soldout_logid") + "_" + System.currentTimeMillis() + ".json";
		AliOssClient client = null;
		try {
			client = AliOssClient.build(endpoint(), accessKeyId(), accessKeySecret());
			client.uploadContent(soldoutBucket(), ossPath, soldout.toJSONString());
			logger.info("沽清数据上传OSS成功，路径:{}", ossPath);
		} catch (Exception e) {
			// The failure is only logged; the caller gets no signal that the change was not
			// uploaded.
			logger.info("沽清数据上传OSS失败，路径:" + ossPath, e);
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
	}

	/**
	 * 拉取总部下发的沽清列表 {商户}/{品牌}/{门店}/soldout.json。内容的eTag与传入的eTag相同时（未变更）、
	 * 文件不存在或拉取失败时返回空对象；有变更时返回 eTag 和 content（沽清列表的JSON数组文本）
	 */
	public static JSONObject pullSoldout(String merchantId, String brandId, String ognId, String eTag) {
		JSONObject result = new JSONObject();
		String ossPath = basePath(merchantId, brandId, ognId) + "soldout.json";
		OSS ossClient = null;
		try {
			ossClient = new OSSClientBuilder().build(endpoint(), accessKeyId(), accessKeySecret());
			GetObjectRequest request = new GetObjectRequest(soldoutBucket(), ossPath);
			// With an eTag, OSS answers "not modified" while the object is unchanged, which
			// arrives as an OSSException below; an empty eTag fetches unconditionally, as on the
			// first pull.
			if (eTag != null && !"".equals(eTag)) {
				request.setNonmatchingETagConstraints(Collections.singletonList(eTag));
			}
			OSSObject ossObject = ossClient.getObject(request);
			String content;
			// The content stream is closed here, before the client is shut down in finally.
			try (InputStream in = ossObject.getObjectContent()) {
				content = IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			// The caller keeps this eTag for the next call: a first call with "" returns, say, E1,
			// and a later call with E1 returns {} until the file changes.
			result.put("eTag", ossObject.getObjectMetadata().getETag());
			result.put("content", content);
		} catch (OSSException e) {
			// 未变更或文件不存在
			if (!OSSErrorCode.NOT_MODIFIED.equals(e.getErrorCode()) && !OSSErrorCode.NO_SUCH_KEY.equals(e.getErrorCode())) {
				// Only unexpected OSS errors are logged; in every caught case the result stays
				// empty.
				logger.info("拉取OSS沽清数据失败，路径:" + ossPath, e);
			}
		} catch (Exception e) {
			logger.info("拉取OSS沽清数据失败，路径:" + ossPath, e);
		} finally {
			if (ossClient != null) {
				ossClient.shutdown();
			}
		}
		return result;
	}

	/**
	 * 下载bucketName中的JSON文件。ossUrl可以是文件路径，也可以是完整的访问地址（取地址中的路径）。
	 * 成功返回 code "0" 和 json（解析后的JSONObject），失败返回 code "1" 和 msg
	 */
	public static Map<String, Object> downloadJson(String ossUrl, String bucketName) {
		Map<String, Object> resMap = new HashMap<>();
		AliOssClient client = null;
		try {
			// Converting inside the try means a malformed or pathless address also ends as code
			// "1" with its message.
			String ossPath = toOssPath(ossUrl);
			client = AliOssClient.build(endpoint(), accessKeyId(), accessKeySecret());
			String content = client.downloadContent(bucketName, ossPath);
			resMap.put("code", "0");
			resMap.put("json", JSON.parseObject(content));
		} catch (Exception e) {
			logger.info("下载OSS文件失败，路径:" + ossUrl, e);
			resMap.put("code", "1");
			resMap.put("msg", e.getMessage());
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
		return resMap;
	}

	private static Map<String, String> uploadData(String ossPath, String type, String payload) {
		AliOssClient client = null;
		try {
			client = AliOssClient.build(endpoint(), accessKeyId(), accessKeySecret());
			client.uploadContent(dataBucket(), ossPath, payload);
			logger.info("数据上传OSS成功，路径:{}", ossPath);
			Map<String, String> resMap = new HashMap<>();
			resMap.put("ossPath", ossPath);
			resMap.put("type", type);
			// The MD5 is taken only after the upload succeeded; any exception on the way returns
			// null.
			resMap.put("encryptedValue", Utils.toMd5(payload));
			return resMap;
		} catch (Exception e) {
			logger.info("数据上传OSS失败，路径:" + ossPath, e);
			return null;
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
	}

	/**
	 * 完整地址（http://host/path）取解码后的路径部分，去掉开头的"/"
	 */
	private static String toOssPath(String ossUrl) {
		String path = ossUrl.contains("://") ? URI.create(ossUrl).getPath() : ossUrl;
		while (path != null && path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path == null || "".equals(path)) {
			throw new IllegalArgumentException("OSS地址中没有文件路径：" + ossUrl);
		}
		return path;
	}

	private static String basePath(String merchantId, String brandId, String ognId) {
		return merchantId + "/" + brandId + "/" + ognId + "/";
	}

	private static String endpoint() {
		return ConfUtil.getString("omp.oss.outendpoint", "http://127.0.0.1");
	}

	private static String accessKeyId() {
		return ConfUtil.getString("omp.oss.access-key-id", "");
	}

	private static String accessKeySecret() {
		return ConfUtil.getString("omp.oss.access-key-secret", "");
	}

	private static String dataBucket() {
		return ConfUtil.getString("omp.oss.bucket.order", "order-omp");
	}

	private static String soldoutBucket() {
		// Uploads go under soldout/pos/ while the pull reads soldout.json at the store root, so
		// POS changes and the head-office list never share a key.
		return ConfUtil.getString("omp.oss.bucket.soldout", "soldout-omp");
	}
}
