package com.norsavan.common;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Signs the e-invoice platform requests: HMAC-SHA256 of the exact request text, keyed with the
 * platform password (einvoice.password). Mode 0 (issue, query, delete) gives the digest as Base64,
 * mode 1 (red reversal) as lower-case hex. The request carries the result in its "sign" header.
 */
public class InvoiceUtil {

	/**
	 * @param content 待签名的请求内容（JSON文本）
	 * @param password 电子发票平台的密码
	 * @param type 0：开票、查询、删除，Base64；1：红冲，十六进制
	 * @return 签名
	 */
	public static String sign(String content, String password, int type) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] digest = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
		if (type == 1) {
			return Hex.encodeHexString(digest);
		}
		return Base64.encodeBase64String(digest);
	}
}
