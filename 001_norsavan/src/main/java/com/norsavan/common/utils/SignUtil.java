package com.norsavan.common.utils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

import com.norsavan.common.PathUtil;

import cn.hutool.core.io.FileUtil;

/**
 * Signature of the gateway-form requests to the store API (norsavan.do, compare.do): the
 * non-empty parameters sorted by name as key=value joined with "&", MD5 in lower-case hex; the
 * "sign" key itself is left out. getLic hands out the licence installed in the store's licence
 * file as it stands.
 */
public class SignUtil {

	/**
	 * 生成签名
	 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if ("sign".equals(entry.getKey()) || entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return DigestUtils.md5Hex(sb.toString());
	}

	/**
	 * 门店授权文件（license.lic）的内容，文件不存在时返回""
	 */
	public static String getLic() {
		File file = new File(PathUtil.getLicenseUrl() + "license.lic");
		if (!file.exists()) {
			return "";
		}
		return FileUtil.readUtf8String(file).trim();
	}
}
