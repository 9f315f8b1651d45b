package com.norsavan.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.hutool.core.io.FileUtil;

/**
 * Settings read from application.properties on the classpath, the same file Spring reads. The
 * file is loaded once, when the class is first used, so the settings can be read statically and
 * before Spring has started. A JVM system property of the same name takes precedence over the
 * file, as it does for Spring. A key found in neither place gives the caller's default.
 */
public class ConfUtil {

	private static Logger logger = LoggerFactory.getLogger(ConfUtil.class);

	private static final Properties PROPERTIES = load();

	//消息队列开关，"0"为关闭
	public static String MQ_ISOPEN = getString("mq.isopen", "0");
	//消息队列消费组前缀，后接门店omsid
	public static String MQ_GROUP_ID = getString("mq.group-id", "");
	public static String MQ_ACCESSKEY = getString("mq.access-key", "");
	public static String MQ_SECRET_KEY = getString("mq.secret-key", "");
	public static String MQ_NAME_SRV_ADDR = getString("mq.namesrv-addr", "127.0.0.1:9876");
	//外卖订单主题
	public static String MQ_WM_TOPIC = getString("mq.wm-topic", "");

	//澳觅本地服务地址（不以/结尾）
	public static String AM_SERVER_URL = getString("am.server-url", "http://127.0.0.1:18088");

	//账单上传开关，"false"为关闭
	public static String BILL_UPLOAD = getString("bill.upload", "true");

	//每日汇总邮件收件人
	public static String email1 = getString("email1", "");
	public static String email2 = getString("email2", "");
	public static String email3 = getString("email3", "");
	public static String email4 = getString("email4", "");
	public static String email5 = getString("email5", "");
	public static String email6 = getString("email6", "");
	public static String email7 = getString("email7", "");
	public static String email8 = getString("email8", "");
	public static String email9 = getString("email9", "");
	public static String email10 = getString("email10", "");

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = ConfUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
			if (in == null) {
				logger.info("classpath中未找到application.properties，使用默认配置");
			} else {
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					properties.load(reader);
				}
			}
		} catch (IOException e) {
			logger.info("读取application.properties失败，使用默认配置", e);
		}
		return properties;
	}

	/**
	 * 读取配置：系统属性优先，其次application.properties，都没有时返回默认值
	 */
	public static String getString(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		value = PROPERTIES.getProperty(key);
		return value == null ? defaultValue : value.trim();
	}

	/**
	 * 用给定内容覆盖授权文件（UTF-8），文件或目录不存在时创建
	 */
	public static void licenseReplace(String file, String str) {
		FileUtil.writeUtf8String(str, new File(file));
		logger.info("授权文件已更新：" + file);
	}
}
