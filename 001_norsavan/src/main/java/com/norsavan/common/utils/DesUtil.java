package com.norsavan.common.utils;

import java.nio.charset.StandardCharsets;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.DES;

/**
 * DES encryption (DES/ECB/PKCS5Padding) with the key given to the constructor (its first 8 bytes
 * are used). The text is encrypted as UTF-8 and the result given in Base64.
 */
public class DesUtil {

	private final DES des;

	public DesUtil(String key) {
		this.des = SecureUtil.des(key.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 加密，返回Base64
	 */
	public String encrypt(String str) {
		return des.encryptBase64(str, StandardCharsets.UTF_8);
	}
}
