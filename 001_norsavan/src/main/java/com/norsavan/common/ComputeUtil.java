package com.norsavan.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.norsavan.common.utils.PrintUtils;

/**
 * Exact decimal arithmetic for amounts and quantities, plus the padding used to lay out receipt
 * lines. The operands may be numbers or numeric strings; each is taken at its decimal value (0.1
 * is 0.1, not the nearest binary double), so 0.1 + 0.2 gives 0.3. add, sub and mul are exact
 * unless a scale is given; div keeps 10 decimals unless a scale is given, and gives 0 for a zero
 * divisor (an average over no bills is 0); every rounding is half up. A null operand throws, as a
 * null primitive would.
 */
public class ComputeUtil {

	//除法默认保留的小数位数
	private static final int DEF_DIV_SCALE = 10;

	private static BigDecimal toDecimal(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		return new BigDecimal(v.toString().trim());
	}

	/**
	 * 加法
	 */
	public static double add(Object v1, Object v2) {
		return toDecimal(v1).add(toDecimal(v2)).doubleValue();
	}

	/**
	 * 加法，结果保留scale位小数（四舍五入）
	 */
	public static double add(Object v1, Object v2, int scale) {
		return toDecimal(v1).add(toDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 减法
	 */
	public static double sub(Object v1, Object v2) {
		return toDecimal(v1).subtract(toDecimal(v2)).doubleValue();
	}

	/**
	 * 减法，结果保留scale位小数（四舍五入）
	 */
	public static double sub(Object v1, Object v2, int scale) {
		return toDecimal(v1).subtract(toDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 乘法
	 */
	public static double mul(Object v1, Object v2) {
		return toDecimal(v1).multiply(toDecimal(v2)).doubleValue();
	}

	/**
	 * 除法，保留10位小数（四舍五入）；除数为0时结果为0（如无单时的单均）
	 */
	public static double div(Object v1, Object v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * 除法，保留scale位小数（四舍五入）；除数为0时结果为0
	 */
	public static double div(Object v1, Object v2, int scale) {
		if (toDecimal(v2).signum() == 0) {
			return 0;
		}
		return toDecimal(v1).divide(toDecimal(v2), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(Object v, int scale) {
		return toDecimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 补齐str到size列所需的半角空格（汉字占两列），str已占满或超出时返回""
	 */
	public static String getBlank(String str, int size) {
		return PrintUtils.getBlanks(PrintUtils.getLength(str), false, size);
	}

	/**
	 * 同getBlank，但用全角空格补齐（每个占两列），列数为奇数时末尾补一个半角空格
	 */
	public static String getNameBlank(String str, int size) {
		return PrintUtils.getBlanks(PrintUtils.getLength(str), true, size);
	}

	/**
	 * 合并整单备注和菜品备注，以"，"分隔；两者都为空时返回""
	 */
	public static String wholeNote(String wholenote, String remark) {
		boolean hasWholenote = wholenote != null && !"".equals(wholenote);
		boolean hasRemark = remark != null && !"".equals(remark);
		if (hasWholenote && hasRemark) {
			return wholenote + "，" + remark;
		}
		if (hasWholenote) {
			return wholenote;
		}
		return hasRemark ? remark : "";
	}
}
