/*
 * Static helpers used across the program: text and number conversion with fallback values, MD5 hex
 * digests, reflection that copies between maps and beans, and Calendar arithmetic for week, month
 * and quarter boundaries. Most of the date helpers use Monday as the first day of the week, and
 * most treat a null date as now. The other group downloads an upgrade package. downloadNet starts
 * a background thread that calls download, and download switches to pointDownload when a read
 * times out. The three share state only through the static downloadUpdatePackStatus and the
 * downloadNum counter. Once the downloaded file opens as a zip, the thread sends a UDP notice five
 * times.
 */
package com.norsavan.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * 工具类
 *
 */
public class Utils {
	private static Logger log = LoggerFactory.getLogger(Utils.class);
	/**
	 * getOrderSave returns this value when no order is given, and getOrderShow turns it back into
	 * null, so 9999 means "no order" in both directions.
	 */
	public static final int OrderDefault = 9999;// 默认的排序序号

	public static final String TIMEYYYMMDD = "yyyy-MM-dd";
	/**
	 * The single-letter month and day let parsing accept unpadded text such as 2020-3-5. The
	 * two-letter forms in TIMEYYYMMDD pad with zeros when formatting.
	 */
	public static final String TIMEYYYMD = "yyyy-M-d";
	public static final String TIMEYYYYMMDDHHMM = "yyyy-MM-dd HH:mm";

	public static final String START = "start";
	public static final String END = "end";

	/**
	 * 获取保存统一的顺序值
	 * 
	 * @param order
	 * @return
	 */
	public static Integer getOrderSave(String order) {
		// Null and exactly "" get the default. Any other text goes to Integer.valueOf, which
		// throws NumberFormatException for whitespace or non-digits, so " 5" throws.
		if (order == null || order.equals("")) {
			return OrderDefault;
		} else {
			return Integer.valueOf(order);
		}
	}

	/**
	 * 获取显示的顺序
	 * 
	 * @param order
	 * @return
	 */
	public static Integer getOrderShow(Integer order) {
		// Both 0 and the 9999 default hide the order. The Integer is compared with int literals,
		// so it is unboxed and compared by value, not by reference.
		if (order == null || order == 0 || "".equals(order.toString()) || order == OrderDefault) {
			return null;
		} else {
			return order;
		}
	}

	/**
	 * 判断字符串是否为Null 或是空字符串 注：仅含空白字符的字符串也视为空
	 * 
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null)
			return true;

		// trim strips every character up to U+0020, so text made only of tabs or newlines also
		// counts as empty.
		if (str.trim().equals(""))
			return true;
		return false;
	}
	
	/** 
	 * 为null时返回空字符串
	 * 
	 * @param str 字符串
	 * @return
	 */
	public static String getNoneNull(String str) {
		
		String result = "";
		if(str != null) {
			result = str;
		}
		return result;		
	}
	
	/**
	 * 为null时返回0
	 * @param ite
	 * @return
	 */
	public static int getNull(Integer ite) {
		
		int result = 0;
		if(ite != null) {
			result = ite;
		}
		return result;
	}
	
	/**
	 * 转换成int类型，转换失败，取默认值
	 * @param obj
	 * @param defaultValue
	 * @return
	 */
	public static int toInt(Object obj, int defaultValue) {
		int result = defaultValue;
		try {
			if (obj != null) {
				// Only a real Integer converts. A Long, or a String such as "5", fails the cast,
				// and the swallowed ClassCastException leaves defaultValue.
				result = (Integer) obj;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 转换成int类型，转换失败，取默认值
	 * @param intStr
	 * @param defaultValue
	 * @return
	 */
	public static int toInt(String intStr, int defaultValue) {
		int result = defaultValue;
		try {
			// parseInt throws for null, empty, space-padded or out-of-range text, and all of these
			// fall back to defaultValue; "3000000000" returns the default.
			result = Integer.parseInt(intStr);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 转换成double类型，转换失败，取默认值
	 * @param doubleStr
	 * @param defaultValue
	 * @return
	 */
	public static double toDouble(String doubleStr, double defaultValue) {
		double result = defaultValue;
		try {
			// Blank text is screened out before parsing. parseDouble accepts surrounding
			// whitespace, so " 1.5 " gives 1.5, while "abc" leaves defaultValue.
			if (doubleStr!=null && !"".equals(doubleStr.trim())) {
				result = Double.parseDouble(doubleStr);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将指定byte数组转换成16进制字符串
	 * @param src
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {
		// 用来存储16进制数据的字符串缓存区
		StringBuilder stringBuilder = new StringBuilder("");
		// 判断数组是否为空，或长度为0
		if (src == null || src.length <= 0) {
			return null;
		}
		// 将数组的每个byte数组，每个对应字符串的字节值缓存起来到stringBuilder
		for (int i = 0; i < src.length; i++) {
			// 获取数组下标对应byte类型的字符对应的标准整型数据
			int v = src[i] & 0xFF;
			// 转换为对应的16进制（小写字母）
			String hv = Integer.toHexString(v);
			// 如果转换得到的是16进制的单个字符的话，前面补上一个0
			if (hv.length() < 2) {
				// append(0) adds the character '0', so byte 0x0a gives "0a". Every byte therefore
				// becomes exactly two lowercase hex digits.
				stringBuilder.append(0);
			}
			// 添加到字符串缓存区中
			stringBuilder.append(hv);
		}
		// 将整个字符串缓存区返回出去
		return stringBuilder.toString();
	}

	/**
	 * 进行MD5加密
	 * @param plaintxt
	 * @return
	 */
	public static String toMd5(String plaintxt) {
		// parameter vaild
		if (plaintxt == null) {
			// Null input, or either checked exception below, gives null instead of a hash.
			return null;
		}

		// encode
		byte[] sourceBytes = null;
		try {
			sourceBytes = plaintxt.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			return null;
		}
		String algorithmName = "MD5";
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(algorithmName);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		digest.update(sourceBytes);
		byte[] hashed = digest.digest();
		// An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters taken from the
		// UTF-8 bytes of the text.
		String hashedStr = bytesToHexString(hashed);
		return hashedStr;
	}

	/**
	 * 将Map对象转换为java对象
	 * @param map
	 * @param beanClass
	 * @return
	 * @throws Exception
	 */
	public static <T> T mapToObject(Map<String, Object> map, Class<T> beanClass) throws Exception {
        if (map == null){
            return null;
        }
        // beanClass needs an accessible no-argument constructor. Only fields declared on beanClass
        // itself are filled; inherited fields are not.
        T obj = beanClass.newInstance();
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            int mod = field.getModifiers();
            // Static and final fields keep whatever the constructor gave them.
            if(Modifier.isStatic(mod) || Modifier.isFinal(mod)){
                continue;
            }
            field.setAccessible(true);
            // Boxed Double fields parse the map value's toString, so a String "1.5" or an Integer
            // 2 both work, and a missing key becomes 0.0. Other fields take the raw map value.
            // Field.set throws IllegalArgumentException when the type does not match, for example
            // a Long into an Integer field or null into a primitive.
            if("java.lang.Double".equals(field.getType().getName())){
            	field.set(obj, map.get(field.getName()) != null ? Double.parseDouble(map.get(field.getName()).toString()) : 0d);
            } else {
                field.set(obj, map.get(field.getName()));
            }
        }
        return obj;
	}
	
	/**
	 * 将java对象转换为Map对象
	 * @param obj
	 * @return
	 */
	public static Map<String,Object> objectToMap(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        // obj must be non-null. Every field declared on its own class is copied under its field
        // name, static fields included; superclass fields are not.
        Class<?> clazz = obj.getClass();
        try {
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                String fieldName = field.getName();
                Object value = null;
                value = field.get(obj);
                map.put(fieldName, value);
            }
            return map;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * 将Date转换为指定格式的日期字符串
	 * @param date
	 * @param dateFormator
	 * @return
	 */
	public static String DateToStr(Date date,String dateFormator) {
		try {  
            if(date==null)  
                return "";  
            // SimpleDateFormat is not thread-safe, so each call builds its own. A bad pattern
            // throws IllegalArgumentException, which is caught and returns "", the same result as
            // a null date.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormator);  
            return sdf.format(date);  
        } catch (Exception e) {  
            return "";  
        } 
	}

	/**
	 * 将指定格式的日期字符串转化为Date类型
	 * @param dateStr
	 * @param dateFormator
	 * @return
	 */
	public static Date StrToDate(String dateStr,String dateFormator) {
		if (isNullOrEmpty(dateStr)) {
			return null;
		}
		try {  
		    SimpleDateFormat sdf = new SimpleDateFormat(dateFormator);  
		    // Parsing is lenient and reads only a leading match. With yyyy-MM-dd, "2020-01-05abc"
		    // gives 5 Jan 2020 and "2020-13-01" rolls over to Jan 2021. Text that does not start
		    // with a match returns null.
		    return sdf.parse(dateStr);
		} catch (Exception e) {  
		    return null;  
		}
	}
	
	/**
	 * 从指定时间起始add或者减少day天
	 * @param date 为NULL时则默认从当前时间开始
	 * @param day 加的天数，为负数则减day天
	 * @return
	 */
	public static Date getDateByDay(Date date, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
        if(date!=null){
        	cal.setTime(date);
        }
		// Adding to DAY_OF_YEAR carries into the next or previous year, so 2023-12-30 plus 3 is
		// 2024-01-02. The time of day is kept.
		cal.add(Calendar.DAY_OF_YEAR, day);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 开始时间是某年某周的星期一
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param week int 开始周
	 * 
	 * @return Date 开始时间
	 */
	public static Date getWeekStart(Date date, int week) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
		}
		// 按周偏移后取该周的周一
		cal.add(Calendar.WEEK_OF_YEAR, week);
		// Monday comes first in the week here, so setting Monday picks the Monday of the
		// Monday-to-Sunday week. A Sunday input with week 0 goes back six days, not forward one.
		// Each unit of week moves seven days.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 结束时间为某年某周的星期天
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param week int 结束周
	 * 
	 * @return Date 结束时间
	 */
	public static Date getWeekEnd(Date date, int week) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
		}
		cal.add(Calendar.WEEK_OF_YEAR, week);
		// Sunday is the last day of a Monday-first week, so a Monday input with week 0 gives the
		// Sunday six days later, with the time of day kept.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 开始时间为某年某月指定日的后一天
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param month int 开始月份
	 * 
	 * @param day int 日期
	 * 
	 * @return Date 开始时间
	 */
	public static Date getMonthStart(Date date, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
		}
		cal.add(Calendar.MONTH, month);
		// Example with date 2024-03-15 and month 0. Day 20 is past the 15th, so the month steps
		// back and the result is 2024-02-21. Day 10 keeps March and gives 2024-03-11. Day 15 gives
		// the next day.
		int nowDay = cal.get(Calendar.DATE);
		int setDay = 0;
		// 当天数大于当前天数时，月份向前拉回
		if (day > nowDay) {
			cal.add(Calendar.MONTH, -1);
		}
		int maxDay = cal.getActualMaximum(Calendar.DATE);
		if (day > maxDay) {
			setDay = maxDay;
		} else {
			setDay = day;
		}
		// Lenient Calendar lets setDay + 1 run past the month's end. From 2024-03-15 with day 31,
		// the month steps back to February, the day is clamped to 29, and setting 30 yields
		// 2024-03-01.
		cal.set(Calendar.DATE, setDay + 1);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 结束时间为某年某月的指定日
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param month int 结束月份
	 * 
	 * @param day int 日期
	 * 
	 * @return Date 结束时间
	 */
	public static Date getMonthEnd(Date date, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
		}
		cal.add(Calendar.MONTH, month);
		int nowDay = cal.get(Calendar.DATE);
		int setDay = 0;
		// 当天数小于当前天数时，月份向后推进
		if (day < nowDay) {
			cal.add(Calendar.MONTH, 1);
		}
		int maxDay = cal.getActualMaximum(Calendar.DATE);
		if (day > maxDay) {
			setDay = maxDay;
		} else {
			setDay = day;
		}
		cal.set(Calendar.DAY_OF_MONTH, setDay);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 季度开始时间
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param season int 开始季度
	 * 
	 * @param day int 日期
	 * 
	 * @return Date 开始时间
	 */
	public static Date getSeasonStart(Date date, int season, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
			// With an explicit date the base moves back one day before the quarter offset, and the
			// day + 1 set at the end moves forward again.
			cal.add(Calendar.DATE, -1);
		} else {
			int month = cal.get(Calendar.MONTH);
			// 定位到上一季度的最后一个月
			switch (month) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				// Calendar.JANUARY - 1 is -1. The lenient Calendar resolves that to December of
				// the previous year, the last month of the previous quarter.
				cal.set(Calendar.MONTH, Calendar.JANUARY - 1);
				break;
			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				cal.set(Calendar.MONTH, Calendar.MARCH);
				break;
			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				cal.set(Calendar.MONTH, Calendar.JUNE);
				break;
			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
				break;
			default:
				break;
			}
		}
		// Example: today is 2024-05-10, with season 0 and day 15. The base becomes 2024-03-10, 15
		// is not below 10, and the result is 2024-03-16. Season 1 shifts that to 2024-06-16.
		cal.add(Calendar.MONTH, season * 3);
		int nowDay = cal.get(Calendar.DATE);
		int setDay = 0;
		// 当天数小于当前天数时，月份向前拉回
		if (day < nowDay) {
			cal.add(Calendar.MONTH, -1);
		}
		int maxDay = cal.getActualMaximum(Calendar.DATE);
		if (day > maxDay) {
			setDay = maxDay;
		} else {
			setDay = day;
		}
		cal.set(Calendar.DAY_OF_MONTH, setDay + 1);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 季度结束时间
	 * 
	 * @param date Date 开始日期
	 * 
	 * @param season int 结束季度
	 * 
	 * @param day int 日期
	 * 
	 * @return Date 结束时间
	 */
	public static Date getSeasonEnd(Date date, int season, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		if (date != null) {
			cal.setTime(date);
		} else {
			int month = cal.get(Calendar.MONTH);
			// 定位到本季度的中间月份
			switch (month) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				cal.set(Calendar.MONTH, Calendar.FEBRUARY);
				break;
			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				cal.set(Calendar.MONTH, Calendar.MAY);
				break;
			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				cal.set(Calendar.MONTH, Calendar.AUGUST);
				break;
			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				cal.set(Calendar.MONTH, Calendar.NOVEMBER);
				break;
			default:
				break;
			}
		}
		cal.add(Calendar.MONTH, season * 3);
		if (date != null && season == -1 || season == 1) {
			cal.add(Calendar.MONTH, -1);
		}
		int nowDay = cal.get(Calendar.DATE);
		int setDay = 0;
		// 当天数大于当前天数时，月份向后推进
		if (day > nowDay) {
			cal.add(Calendar.MONTH, 1);
		}
		int maxDay = cal.getActualMaximum(Calendar.DATE);
		if (day > maxDay) {
			setDay = maxDay;
		} else {
			setDay = day;
		}
		cal.set(Calendar.DAY_OF_MONTH, setDay);
		Date dateResult = cal.getTime();
		return dateResult;
	}

	/**
	 * 根据当前的date来获取是星期几的名字(中文)
	 * 
	 * @param date Date 日期
	 * 
	 * @return String 星期几的名字
	 */
	public static String getWeekName(Date date) {
		String name = "";
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// date must not be null. DAY_OF_WEEK does not depend on the first-day setting, so Sunday
		// maps to 周日 whatever that setting is.
		cal.setTime(date);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		switch (week) {
		case Calendar.SUNDAY:
			name = "周日";
			break;
		case Calendar.MONDAY:
			name = "周一";
			break;
		case Calendar.TUESDAY:
			name = "周二";
			break;
		case Calendar.WEDNESDAY:
			name = "周三";
			break;
		case Calendar.THURSDAY:
			name = "周四";
			break;
		case Calendar.FRIDAY:
			name = "周五";
			break;
		case Calendar.SATURDAY:
			name = "周六";
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * 
	 * 计算两个日期相差的天数（只按日期部分计算）
	 * 
	 * @param date1 date1
	 * @param date2 date2
	 * @return Long 天数
	 * 
	 */
	public static Long days(Date date1, Date date2) {
		// Formatting and re-parsing with yyyy-MM-dd cuts both dates to midnight, so 23:59 on the
		// 1st and 00:01 on the 2nd differ by one day. The result is date1 minus date2, negative
		// when date1 is earlier, and the division truncates toward zero.
		Long dayCount = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date1Str = sdf.format(date1);
		String date2Str = sdf.format(date2);

		try {
			Date tmpDate1 = sdf.parse(date1Str);
			Date tmpDate2 = sdf.parse(date2Str);
			dayCount = (tmpDate1.getTime() - tmpDate2.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
		}
		return dayCount;
	}

	/**
	 * 根据date来返回所属的季度的名称
	 * 
	 * @param date Date 日期
	 * 
	 * @param day int 日期
	 * 
	 * @return String 季度
	 */
	public static String seasonName(Date date, int day) {
		int count = 0;
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		// Example: 2024-05-10 gives "2024-Q2".
		int month = cal.get(Calendar.MONTH);
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH:
			count = 1;
			break;
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			count = 2;
			break;
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
			count = 3;
			break;
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER:
			count = 4;
			break;
		default:
			break;
		}
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		String name = yearFormat.format(date) + "-Q" + count;
		return name;
	}

	/***
	 * 计算两个时间差
	 *
	 * @return 计算差几天
	 */
	public static int daysBetween(Date smdate, Date bdate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		long time2 = cal.getTimeInMillis();
		// The raw millisecond difference is used, so the time of day counts: 10:00 on the 1st to
		// 09:00 on the 3rd is 47 hours, which gives 1. The result is bdate minus smdate. A gap
		// beyond int range makes parseInt throw NumberFormatException.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * 判断数组为null或者是空串
	 * @param str
	 * @return
	 */
	public static boolean isArrayBlankOrNull(String[] str) {
		boolean isArraryNull = false;
		if (null == str) {
			isArraryNull = true;
		} else if (str.length == 1 && "".equals(str[0])) {
			isArraryNull = true;
		}
		return isArraryNull;
	}

	/**
	 * 四舍五入
	 * @param datas
	 * @param digits
	 * @return
	 */
	public static double parseDoubleRound(double datas, int digits) {
		BigDecimal bg = new BigDecimal(datas);
		// HALF_UP rounds halves away from zero. So 3.14159 with 2 digits gives 3.14, and -1.5 with
		// 0 digits gives -2.0.
		double data = bg.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
		return data;
	}

	/**
	 * 计算间隔时间
	 *
	 * @param date
	 * @param amount
	 * @param format
	 * @param type
	 * @return
	 */
	public static Date calculateIntervalTime(String date, int amount, String format, int type) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date1 = sdf.parse(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		// Any type outside 1 to 6 returns the parsed date unchanged. Adding months clamps to the
		// month end, so 01-31 plus one month is the last day of February. A date that does not
		// match format throws ParseException.
		switch (type) {
			case 1:
				cal.add(Calendar.YEAR, amount); //增加年
				break;
			case 2:
				cal.add(Calendar.MONTH, amount); //增加月
				break;
			case 3:
				cal.add(Calendar.DATE, amount); //增加日
				break;
			case 4:
				cal.add(Calendar.HOUR_OF_DAY, amount); //增加小时
				break;
			case 5:
				cal.add(Calendar.MINUTE, amount); //增加分钟
				break;
			case 6:
				cal.add(Calendar.SECOND, amount); //增加秒
				break;
		}
		return cal.getTime();
	}

    /**
     * URL安全的base64编码
     *
     * @param str
     * @return
     */
    public static String changebase64(String str) {
        // getBytes() uses the platform default charset, so non-ASCII text can encode differently
        // under other JVM settings. The output uses - and _ and has no = padding.
        return Base64.encodeBase64URLSafeString(str.getBytes());
    }
	
	/**
	 * 升级包下载状态
	 * 0:未下载，1：下载中，2：下载失败；3:xml中不是同一个包，之前的升级包未下载完成,需要删除安装包和安装包所在文件夹
	 */
	public static int downloadUpdatePackStatus = 0;
	//停止下载,1:停止下载
	public static int stop_down = 0;

	/**
	 * Resume counter. download pre-increments it each time a read timeout sends it into
	 * pointDownload, which receives the value as its attempt count.
	 */
	private static int downloadNum = 0;

	/**
	 * 在后台线程中下载升级包，校验通过后广播下载成功消息
	 */
	public static void downloadNet(String webUrl, String localPath) {
		// Status 1 means a download thread is already running, so this call returns without
		// starting another.
		if (downloadUpdatePackStatus == 1) {
			return;
		}
		//如果是3，删除非同一个xml的下载文件和文件夹
		if (Utils.downloadUpdatePackStatus == 3) {
			File file = new File(localPath);
			if (file.exists()) {
				file.delete();
				file.getParentFile().delete();
			}
		}
		// This is set on the caller's thread, before the worker starts; it is the value the check
		// above reads on a later call.
		downloadUpdatePackStatus = 1;
		stop_down = 0;//未停止状态
		new Thread(()->{
			// download reports its result only through downloadUpdatePackStatus. The zip check
			// below is what decides whether the success notice is sent, and a missing or partial
			// file fails to open there, setting status 2.
			download(webUrl,localPath);
			try {
				// 能作为zip打开即视为合法升级包
				ZipFile zipFile = new ZipFile(localPath);
				zipFile.close();
				log.info("升级包下载完成--发送消息-----------updatePack-success");
				String msg = "updatePack-success";
				// Each of the five sends uses a new socket. An exception from any of them jumps to
				// the catch below, which also sets status 2.
				for (int i = 0; i < 5; i++) {
					log.info("广播第"+(i+1)+"次");
					//实例化一个socket，用于发送
					try (DatagramSocket ds = new DatagramSocket()) {
						byte[] buf = msg.getBytes("utf-8");
						// Host and port come from ConfUtil.getString under udp.notice.host and
						// udp.notice.port. A port that is not numeric makes parseInt throw, and
						// the catch handles it.
						DatagramPacket dp = new DatagramPacket(buf, buf.length,
								InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
						//向局域网广播udp数据
						ds.send(dp);
					}
					log.info("-----------------消息已发送:" + msg);
				}
			} catch (Exception e) {
				log.info("---------------下载zip为非法文件-----------\r\n---------------下载zip为非法文件-----------\r\n---------------下载zip为非法文件-----------");
				downloadUpdatePackStatus = 2;
			}

		}).start();
	}

	/**
	 * 单线程下载
	 */
	public static void download(String webUrl, String localPath) {
		log.info("开始下载升级包" + webUrl + " localpath:" + localPath);
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			URL url = null;
			url = new URL(webUrl);
			URLConnection conn = url.openConnection();
			//读取超时、连接时间超时为20S、10S
			conn.setReadTimeout(20 * 1000);
			conn.setConnectTimeout(10 * 1000);
			inStream = conn.getInputStream();
			File file = new File(localPath);
			// Parent directories are created only when the file is absent. The FileOutputStream
			// below truncates an existing file, so a fresh download starts at byte 0.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fs = new FileOutputStream(file);
			byte[] buffer = new byte[1204];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			//下载成功
			downloadUpdatePackStatus = 0;
		} catch (SocketTimeoutException ste) {
			//断点下载
			log.error(ste.getMessage() + "，下载超时，尝试断点下载...", ste);
			// The streams are closed first so pointDownload can reopen the same file, whose length
			// becomes the resume offset. A connect timeout is also a SocketTimeoutException, so it
			// comes here too.
			try {
				if(inStream!=null){
					inStream.close();
				}
				if(fs!=null){
					fs.close();
				}
			} catch (IOException e) {
				log.info("关闭文件流");
			}
			pointDownload(webUrl, localPath, ++downloadNum);
		} catch (Throwable t) {
			// Any other error deletes the partial file and then its parent directory. File.delete
			// removes a directory only when it is empty, so a folder that still holds other files
			// remains.
			log.error(t.getMessage(), t);
			File file = new File(localPath);
			try {
				if(inStream!=null){
					inStream.close();
				}
				if(fs!=null){
					fs.close();
				}
			} catch (IOException e) {
				log.info("关闭文件流");
			}
			if (file.exists()) {
				log.info("删除错误文件");
				file.delete();
				file.getParentFile().delete();
			}
			//下载失败
			downloadUpdatePackStatus = 2;
			log.info("下载失败-----downloadUpdatePackStatus------2");
		}
	}

	/**
	 * 断点下载
	 * 根据已下载文件的大小，从原URL续传剩余内容
	 * @param packUrl         原文件路径地址
	 * @param currentPackUrl  当前文件下载地址
	 * @param downloadNum     尝试次数
	 */
	private static void pointDownload(String packUrl, String currentPackUrl,int downloadNum) {
		//远程文件流
		InputStream input  = null;
		//本地文件
		RandomAccessFile oSavedFile = null;
		try {
			//本地已下载的文件
			File file = new File(currentPackUrl);
			log.info("进入断点续传模式----尝试次数:"+downloadNum+";已下载大小(字节):"+ file.length());
			// The resume request goes to the original URL with a range starting at the local
			// length. For example, 5000 bytes on disk sends bytes=5000-.
			URL url = new URL(packUrl);
			URLConnection conn = url.openConnection();
			//读取超时、连接时间超时为20S、10S
			conn.setReadTimeout(20 * 1000);
			conn.setConnectTimeout(10 * 1000);
			//HTTP/1.1 协议中的一部分
			// “range”原意是请求某个范围的内容，"bytes="是指按照字节来取数据
			conn.setRequestProperty("range", "bytes=" + file.length() + "-");
			//续传文件必须与之前的下载地址一致
			input = conn.getInputStream();
			log.info("进入断点续传模式----尝试次数:"+downloadNum+";已重新连接云端，继续下载中...");
			downloadNum = 0;
			//读写模式打开文件
			oSavedFile = new RandomAccessFile(currentPackUrl,"rw");
			//服务器未按range续传(非206)时返回的是完整文件，从头写入
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				oSavedFile.setLength(0);
			}
			//定位到已下载内容的末尾，后续写入从此处开始
			oSavedFile.seek(file.length());
			int bytesum = 0;
			int byteread = 0;
			byte[] buffer = new byte[1204];
			while ((byteread = input.read(buffer)) != -1) {
				bytesum += byteread;
				//将buffer中的内容下载到文件目录中
				oSavedFile.write(buffer, 0, byteread);
			}
			input.close();
			oSavedFile.close();
			//下载成功
			downloadUpdatePackStatus = 0;
		} catch (SocketException | SocketTimeoutException se) {
			// Socket errors retry recursively with the count increased, each retry resuming from
			// the file's new length. Once the count passes 10, status becomes 2 and the partial
			// file stays on disk.
			downloadNum++;
			//关闭远程文件流
			try {
				if(input!=null){
					input.close();
				}
				if(oSavedFile!=null){
					oSavedFile.close();
				}
			} catch (IOException ie) {
				log.info("关闭文件流失败");
			}
			if(downloadNum>10){
				downloadNum=0;
				downloadUpdatePackStatus=2;
				return;
			}
			log.error(se.getMessage() + "，下载超时，尝试断点下载...", se);
			pointDownload(packUrl, currentPackUrl,downloadNum);
		} catch (Exception ee) {
			// An HTTP status of 400 or above makes getInputStream throw, so it lands here. As in
			// download, the partial file and its empty parent directory are removed.
			downloadNum = 0;
			log.error(ee.getMessage(), ee);
			File file = new File(currentPackUrl);
			//关闭远程文件流
			try {
				if(input!=null){
					input.close();
				}
				if(oSavedFile!=null){
					oSavedFile.close();
				}
			} catch (IOException e) {
				log.info("关闭文件流失败");
			}
			if (file.exists()) {
				log.info("删除错误文件--->" + currentPackUrl);
				file.delete();
				//删除保存路径的升级包
				file.getParentFile().delete();
			}
			//下载失败
			downloadUpdatePackStatus = 2;
			log.info("下载失败-----downloadUpdatePackStatus------2");
		}
	}


	/**
	 * 判断是否是xml字符串
	 * @param value
	 * @return
	 */
	public static boolean isXML(String value) {
		try {
			SAXReader reader = new SAXReader();
			// 不解析外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Any well-formed XML passes, whatever its elements. A parser that rejects one of the
			// features above also throws SAXException, so that case returns false. A null value
			// throws NullPointerException from StringReader, which is not caught.
			reader.read(new StringReader(value));
		} catch (DocumentException | SAXException e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据年月获取月份的天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Setting the day to 1 keeps a carried-over day such as the 31st from rolling February
		// into March. month is 1-based here, so (2024, 2) gives 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 返回时间差（todate - fromdate）是否不大于指定的分钟数。
	 */
	public static boolean getMinutes(String todate, String fromdate, int reservationtime) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean result = false;
		try {
			Date d1 = df.parse(todate);
			Date d2 = df.parse(fromdate);
			long diff = d1.getTime() - d2.getTime();
			// The division truncates, so 10:30:59 minus 10:00:00 counts as 30 minutes and passes a
			// limit of 30. A negative gap, with todate earlier, also passes. A parse failure
			// returns false.
			long minute = diff / (1000 * 60);
			if (minute <= reservationtime) {
				result = true;
			} else {
				result = false;
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * list是否为空
	 * @param list
	 * @return
	 */
	public static <T> boolean isListNull(List<T> list) {
		if (list != null && list.size() != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据空格换行，返回最后一行的内容
	 * @param s 处理字符串
	 * @param maxlength 每行最大长度
	 * @return
	 */
	public static String makelinefeedend(String s, int maxlength) {
		// Each word's length is added before its trailing space is checked. A word longer than
		// maxlength still sits alone on its own line. Example: "aa bb cc" with 5 returns "cc",
		// because "cc" would make the line length 8. A word that starts a new line has no trailing
		// space in the result, but later words on that line do.
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		String endbuffer =  new String();
		int len = 0;
		for (int i = 0; i < str.length; i++) {
			len += str[i].length();
			if (len > maxlength) {
				buffer.append("\n" + str[i] + " ");
				len = str[i].length() + 1;//换行一个位。
				endbuffer = str[i];
			} else {
				buffer.append(str[i] + " ");
				len += 1;//空格
				endbuffer += (str[i]) + " ";
			}
		}
			return endbuffer.toString();
	}

	/**
	 * 根据空格换行。
	 * @param s 处理字符串
	 * @param maxlength 每行最大长度
	 * @return
	 */
	public static String makelinefeed(String s, int maxlength) {
		// Same wrapping as makelinefeedend. "aa bb cc" with 5 gives "aa bb \ncc ", so the result
		// always ends with a space, and each extra space in the input produces an empty token that
		// still adds one.
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		int len = 0;
		for (int i = 0; i < str.length; i++) {
			len += str[i].length();
			if (len > maxlength) {
				buffer.append("\n" + str[i] + " ");
				len = str[i].length() + 1;//换行一个位。
			} else {
				buffer.append(str[i] + " ");
				len += 1;//空格
			}
		}
		return buffer.toString();
	}

	/**
	 * 外部订单号转为订单id(数字)，为空或不是数字时返回null
	 * @param outorderid 外部订单号
	 * @return
	 */
	public static Long getOutOrderId(String outorderid) {
		if (isNullOrEmpty(outorderid)) {
			return null;
		}
		try {
			// trim lets padded input such as " 42 " parse. Values outside long range also return
			// null.
			return Long.parseLong(outorderid.trim());
		} catch (NumberFormatException e) {
			log.info("外部订单号(" + outorderid + ")不是数字订单id");
			return null;
		}
	}

	/**
	 * 金额元转分(四舍五入)
	 * @param money 金额(元)
	 * @return 金额(分)
	 */
	public static int yConversionM(double money) {
		// String.valueOf keeps the short decimal form of the double, so 0.285 becomes 28.5 fen and
		// rounds up to 29. intValue keeps only the low 32 bits, which matters above about
		// 21,474,836 yuan.
		return new BigDecimal(String.valueOf(money)).multiply(new BigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * 将字符串中的unicode转义(反斜杠u加4位十六进制)转为对应的字符
	 * @param str
	 * @return
	 */
	public static String unicodeToChina(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str.substring(i + 2, i + 6))) {
				buffer.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				buffer.append(c);
				i++;
			}
		}
		return buffer.toString();
	}

	private static boolean isHex(String str) {
		for (int i = 0; i < str.length(); i++) {
			// Character.digit returns -1 for any character that is not a base-16 digit, which is
			// the only case that fails the check.
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 二进制转十进制，参数的每一位十进制数字为一个二进制位，如101转为5
	 * @param binary
	 * @return
	 */
	public static int binaryToDecimal(int binary) {
		// Each decimal digit is read as one bit, and the sign is kept, so -101 gives -5. A digit
		// other than 0 or 1, as in 102, throws NumberFormatException.
		return Integer.parseInt(String.valueOf(binary), 2);
	}

	/**
	 * 字符串按GBK编码的字节长度，为null时返回0
	 * @param str
	 * @return
	 */
	public static int getGBKLength(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// In GBK a CJK character takes two bytes and ASCII one, so "a中" gives 3. A JVM without
			// GBK falls back to the char count.
			return str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			return str.length();
		}
	}

	/**
	 * 取[min,max]之间的随机整数
	 * @param min
	 * @param max
	 * @return
	 */
	public static int randomInt(int min, int max) {
		// The upper bound of nextInt is exclusive, so max + 1 is passed. min must not exceed max.
		// When max is Integer.MAX_VALUE, the bound overflows and nextInt throws
		// IllegalArgumentException.
		return java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	/**
	 * 今天是星期几(星期一为1，星期日为7)
	 * @return
	 */
	public static int getWeekDay() {
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar numbers the days from Sunday 1 to Saturday 7. Sunday becomes 7 and every other
		// day shifts down by one, so Wednesday (4) returns 3.
		return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
	}

	/**
	 * 今天是本月的第几天
	 * @return
	 */
	public static int getMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

}
