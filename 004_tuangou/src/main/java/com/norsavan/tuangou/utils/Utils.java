/*
 * Helpers for the group-buying interface: getSign signs a parameter map with SHA-1, and changeY2F
 * converts an amount in yuan to fen.
 */
package com.norsavan.tuangou.utils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

public class Utils {

    /**
     * 签名: 参数按key排序(sign本身除外, 空值不参与), 以签名密钥开头拼接 key+value, 取SHA1的小写十六进制
     */
    public static String getSign(Map<String, String> params, String secret) {
        // Example: secret "s" and params {b=2, a=1, sign=x, c=""} give "sa1b2", which is then
        // hashed.
        StringBuilder sb = new StringBuilder(secret == null ? "" : secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            sb.append(entry.getKey()).append(entry.getValue());
        }
        return DigestUtils.sha1Hex(sb.toString());
    }

    /**
     * 金额由元转换为分
     */
    public static String changeY2F(String amount) {
        if (amount == null || amount.isEmpty()) {
            return "0";
        }
        // Example: "12.345" becomes 1234.5 and rounds half up to "1235"; a string that is not a
        // number throws NumberFormatException.
        return new BigDecimal(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
