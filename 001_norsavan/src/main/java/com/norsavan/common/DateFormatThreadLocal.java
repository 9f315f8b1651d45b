package com.norsavan.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One SimpleDateFormat per thread for each date pattern the services use, since SimpleDateFormat
 * is not thread-safe. The field names tell the pattern: ymd = yyyy-MM-dd, ymd2 = yyyyMMdd, hm =
 * HH:mm, ymdhm = yyyy-MM-dd HH:mm, ymdhms = yyyy-MM-dd HH:mm:ss, ymdhms2 = yyyyMMddHHmmss.
 */
public class DateFormatThreadLocal {

	public static final ThreadLocal<SimpleDateFormat> ymd = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

	public static final ThreadLocal<SimpleDateFormat> ymd2 = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

	public static final ThreadLocal<SimpleDateFormat> hm = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm"));

	public static final ThreadLocal<SimpleDateFormat> ymdhm = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm"));

	public static final ThreadLocal<SimpleDateFormat> ymdhms = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	public static final ThreadLocal<SimpleDateFormat> ymdhms2 = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss"));

	/**
	 * 秒级时间戳
	 */
	public static int getSecondTimestamp(Date date) {
		return (int) (date.getTime() / 1000);
	}
}
