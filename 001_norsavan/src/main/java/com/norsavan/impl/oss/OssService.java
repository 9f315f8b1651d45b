/*
 * Stores and reads objects in Aliyun OSS. createOssClient builds one client that is shared by
 * every instance, and upload puts a file through whatever client the caller passes in. uploadTable
 * writes one table's status as JSON under a path built from organization IDs. downloadOrderOss
 * reads an object's content and retries on failure. uploadTable and downloadOrderOss read the
 * endpoint and credentials from ConfUtil on every call, build a fresh AliOssClient, and always
 * shut it down in a finally block.
 */
package com.norsavan.impl.oss;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.common.AliOssClient;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.service.OrganizationsService;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OssService {
	private static final Logger log = LoggerFactory.getLogger(OssService.class);
	private final Logger logger= LoggerFactory.getLogger(OssService.class);
	/**
	 * Set once by createOssClient and then reused. Any config passed after that first build is
	 * never looked at.
	 */
	private static volatile OSSClient OSS_CLIENT;
	@Autowired
	private OrganizationsService organizationsService;

	@NotTransactional// OSS存储
	public OSSClient createOssClient(OssClientConfig ossClientConfig) {
		// The outer check skips locking once the client exists. The inner check, made under the
		// class lock, stops two threads that both saw null from each building a client.
		if (OSS_CLIENT == null) {
			synchronized (OssService.class) {
				if (OSS_CLIENT == null) {
					// The config is validated only on the first build. Later calls return the
					// existing client even when they pass null or an invalid config.
					if(ossClientConfig == null){
						throw new RuntimeException("oss config is null");
					}
					if(!ossClientConfig.validate()){
						throw new RuntimeException("oss config is invalid");
					}
					DefaultCredentialProvider defaultCredentialProvider = new DefaultCredentialProvider(
							ossClientConfig.getAccessKeyId(), ossClientConfig.getAccessKeySecret());

					OSS_CLIENT = new OSSClient(ossClientConfig.getEndpointOut(), defaultCredentialProvider, null);
				}
			}
		}
		return OSS_CLIENT;
	}

	@NotTransactional
	public String upload(String ossKey, File file, String bucketName, OSSClient ossClient) {
		// These headers tell caches not to keep the stored object.
		ObjectMetadata objectMetadata = new ObjectMetadata();
		objectMetadata.setCacheControl("no-cache");
		objectMetadata.setHeader("Pragma", "no-cache");
		objectMetadata.setContentEncoding("utf-8");
		logger.info("OSS_KEY："+ossKey);
		PutObjectResult putObjectResult = ossClient.putObject(bucketName, ossKey, file, objectMetadata);
		if(putObjectResult!=null){
			logger.info("putObjectResult:"+ JSONObject.toJSONString(putObjectResult));
		}else {
			logger.info("putObjectResult is null");
		}
		// Returns the same key it was given. A failed put surfaces only as an exception from
		// putObject.
		return ossKey;
	}

	/**
	 * 上传餐桌状态数据到OSS
	 * @param tableId 餐桌ID
	 * @param tableNo 餐桌号
	 * @param status 状态
	 * @param oid 订单ID
	 *
	 */
	public void uploadTable(Integer tableId,String tableNo,String status,String oid) {
		AliOssClient client = null;
		try{
			String endpoint = ConfUtil.getString("omp.oss.outendpoint","");
			String accessKeyId = ConfUtil.getString("omp.oss.access-key-id","");
			String accessKeySecret = ConfUtil.getString("omp.oss.access-key-secret","");
			String bucketName = ConfUtil.getString("omp.oss.bucket.tablestatus","");
			Map<String,String> organInfo =  organizationsService.getOmpMerchantId();
			// String.valueOf keeps MessageFormat from adding digit grouping. With merchant "m1",
			// brand "b2", org "o3" and table 1234, the path is "m1/b2/o3/1234.json" rather than
			// "…/1,234.json". A missing map entry is formatted as "null".
			String ossPath = MessageFormat.format("{0}/{1}/{2}/{3}.json",organInfo.get("merchantid"),organInfo.get("thirdbrandid"),organInfo.get("thridognid"),String.valueOf(tableId));
			Map<String,String> tableInfo = new HashMap<>();
			tableInfo.put("tableno", tableNo);
			tableInfo.put("status",status);
			tableInfo.put("oid",oid);
			String content = JsonParse.toJson(tableInfo);
			// There is no catch here, so a failure in build or uploadContent reaches the caller.
			// The finally block then shuts down the built client.
			client = AliOssClient.build(endpoint,accessKeyId,accessKeySecret);
			client = client.uploadContent(bucketName,ossPath,content);
		}finally {
			if (client != null) {
				client.shutdown();
			}
		}
	}
	/**
	 * 下载oss 中的订单信息
	 * @param path OSS 文件路径
	 * @return 文件内容
	 */
	public String downloadOrderOss(String path) {
		int count =0;
        String endpoint = ConfUtil.getString("omp.oss.outendpoint","");
        String accessKeyId = ConfUtil.getString("omp.oss.access-key-id","");
        String accessKeySecret = ConfUtil.getString("omp.oss.access-key-secret","");
        String bucketName = ConfUtil.getString("omp.oss.bucket.storecheck","");
		AliOssClient client = null;
		String content = null;
		// count runs from 0 to 3, so there are at most four attempts, with a 2-second pause after
		// each failure, the last one included. If every attempt fails, the method returns null.
		while (count<=3){
			try{
				client = AliOssClient.build(endpoint,accessKeyId,accessKeySecret);
				content = client.downloadContent(bucketName,path);
				break;
			}catch (Exception e){
				log.error("[下载oss文件失败]-路径是:"+path+"当前重试次数："+count,e);
				e.printStackTrace();
				count++;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				continue;
			}finally {
				// This runs on both break and continue, so each attempt's client is shut down
				// before the next one is built.
				if (client != null) {
					client.shutdown();
				}
			}
		}
		return content;
	}
}
