package com.norsavan.common.utils;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

/**
 * Layout of receipt text in fixed columns. A receipt printer prints the text in GBK, one column
 * per byte, so an ASCII character takes one column and a Chinese character two. 58 mm paper holds
 * 32 columns and 80 mm paper 40. The "ZH" layout (printers of pdtype 2) pads with full-width
 * spaces and puts a full-width space and two spaces before the amount.
 */
public class PrintUtils {

	private static final Charset GBK = Charset.forName("GBK");

	//58纸宽每行列数
	private static final int SMALL_PAPER_SIZE = 32;
	//80纸宽每行列数
	private static final int BIG_PAPER_SIZE = 40;

	//ZH格式金额前固定的间隔：一个全角空格加两个半角空格
	private static final String ZH_AMOUNT_GAP = "\u3000  ";

	/**
	 * 打印宽度（GBK字节数）：半角字符1列，汉字2列
	 */
	public static int getLength(String str) {
		return str.getBytes(GBK).length;
	}

	/**
	 * 补齐到all列所需的空格：已占length列，length不小于all时返回""。
	 * fullWidth为true时用全角空格（每个2列）补齐，列数为奇数时末尾补一个半角空格
	 */
	public static String getBlanks(int length, boolean fullWidth, int all) {
		int blanks = all - length;
		if (fullWidth) {
			return StringUtils.repeat('\u3000', blanks / 2) + (blanks > 0 && blanks % 2 == 1 ? " " : "");
		}
		return StringUtils.repeat(' ', blanks);
	}

	/**
	 * 纸张类型对应的每行列数：58纸32列，其余（80纸）40列
	 */
	public static int getPaperSize(Integer papertype) {
		return papertype == 58 ? SMALL_PAPER_SIZE : BIG_PAPER_SIZE;
	}

	/**
	 * 分隔线：size个"-"
	 */
	public static String getLine(int size) {
		return StringUtils.repeat('-', size);
	}

	/**
	 * 一行：左边name，右边value靠右对齐到size列；放不下时两者直接相连
	 */
	public static String getLineStr(String name, String value, int size) {
		return name + getBlanks(getLength(name) + getLength(value), false, size) + value;
	}

	/**
	 * ZH格式的一行：name后用全角空格补齐，再加固定间隔（全角空格加两个空格）和value
	 */
	public static String getZHLineStr(String name, String value, int size) {
		return name + getBlanks(getLength(name) + getLength(value), true, size) + ZH_AMOUNT_GAP + value;
	}

	/**
	 * 会员卡号脱敏：保留前3位和后4位，中间用*代替；不足8位时只保留首尾各1位
	 */
	public static String vipNoChange(String memberno) {
		if (memberno == null || memberno.length() <= 2) {
			return memberno;
		}
		int head = memberno.length() >= 8 ? 3 : 1;
		int tail = memberno.length() >= 8 ? 4 : 1;
		return memberno.substring(0, head) + StringUtils.repeat('*', memberno.length() - head - tail) + memberno.substring(memberno.length() - tail);
	}

	/**
	 * 会员姓名脱敏：保留第一个字，其余用*代替
	 */
	public static String vipNameChange(String membername) {
		if (membername == null || membername.length() <= 1) {
			return membername;
		}
		return membername.substring(0, 1) + StringUtils.repeat('*', membername.length() - 1);
	}
}
