package com.norsavan.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;

/**
 * A thin wrapper over one Aliyun OSS client: build(endpoint, key id, secret) opens it,
 * uploadContent and downloadContent move UTF-8 text, and shutdown releases it. OSS errors are not
 * caught here; they reach the caller as the SDK's runtime exceptions.
 */
public class AliOssClient {

	private final OSS ossClient;

	private AliOssClient(OSS ossClient) {
		this.ossClient = ossClient;
	}

	/**
	 * 创建OSS客户端，用完后须调用shutdown
	 */
	public static AliOssClient build(String endpoint, String accessKeyId, String accessKeySecret) {
		return new AliOssClient(new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret));
	}

	/**
	 * 以UTF-8文本上传到bucketName下的ossPath（覆盖同名文件），不缓存；返回自身以便链式调用
	 */
	public AliOssClient uploadContent(String bucketName, String ossPath, String content) {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(bytes.length);
		metadata.setContentType("application/json;charset=utf-8");
		metadata.setCacheControl("no-cache");
		metadata.setHeader("Pragma", "no-cache");
		ossClient.putObject(bucketName, ossPath, new ByteArrayInputStream(bytes), metadata);
		return this;
	}

	/**
	 * 以UTF-8文本读取bucketName下ossPath的内容
	 */
	public String downloadContent(String bucketName, String ossPath) {
		OSSObject ossObject = ossClient.getObject(bucketName, ossPath);
		try (InputStream in = ossObject.getObjectContent()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("读取OSS文件失败：" + ossPath, e);
		}
	}

	/**
	 * 关闭客户端，释放连接
	 */
	public void shutdown() {
		ossClient.shutdown();
	}
}
