package com.norsavan.common;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Signature of the requests to the ECO (OMP store check) service, the same scheme as
 * EcoServiceImpl.createEcoSign: the parameters sorted by name as key=value joined with "&",
 * followed by the app secret, MD5 in lower-case hex. Null values and the "sign" key itself are
 * left out; a nested object or list is signed as its JSON text.
 */
public class SignUtil {

	/**
	 * 生成签名
	 */
	public static String getSign(Map<String, Object> params, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
			if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		sb.append(secret == null ? "" : secret);
		return DigestUtils.md5Hex(sb.toString());
	}
}
