package com.norsavan.mobilepay.utils;

import java.nio.charset.StandardCharsets;

import cn.hutool.crypto.SecureUtil;

/**
 * Decryption of the mobile-pay settings that head office stores DES-encrypted (the Alipay store
 * id): DES/ECB/PKCS5Padding with the fixed key below, the cipher text in Base64 (or hex), the
 * plain text UTF-8.
 */
public class DESUtil {

	//密钥（前8字节有效）
	private static final String KEY = "CHANGEME";

	/**
	 * 解密
	 */
	public static String decryptor(String str) {
		return SecureUtil.des(KEY.getBytes(StandardCharsets.UTF_8)).decryptStr(str, StandardCharsets.UTF_8);
	}
}
