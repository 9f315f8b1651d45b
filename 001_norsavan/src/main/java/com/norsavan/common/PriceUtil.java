package com.norsavan.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price arithmetic on exact decimals, with the result rounded half up to 2 decimals (fen).
 */
public class PriceUtil {

	/**
	 * 乘法，结果保留2位小数
	 */
	public static Double mul(Double v1, Double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 除法，结果保留2位小数；除数为0时抛出ArithmeticException
	 */
	public static Double div(Double v1, Double v2) {
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), 2, RoundingMode.HALF_UP).doubleValue();
	}
}
